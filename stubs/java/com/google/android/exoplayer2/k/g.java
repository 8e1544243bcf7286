// Stand-in for ExoPlayer 2.8's TrackSelectionArray under its shrunk name (not served).
package com.google.android.exoplayer2.k;

public final class g {
}
