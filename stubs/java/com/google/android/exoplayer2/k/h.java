// Stand-in for ExoPlayer 2.8's TrackSelector under its shrunk name (not served).
package com.google.android.exoplayer2.k;

public abstract class h {
}
