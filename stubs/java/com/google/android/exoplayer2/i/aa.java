// Stand-in for ExoPlayer 2.8's TrackGroupArray under its shrunk name (not served).
package com.google.android.exoplayer2.i;

public final class aa {
}
