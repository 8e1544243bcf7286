// Stand-in for ExoPlayer 2.8's TrackSelection under its shrunk name (not served); a_2 = TrackSelection.Factory.
package com.google.android.exoplayer2.k;

public interface f_2 {

    interface a_2 {
    }
}
