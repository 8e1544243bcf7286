// Stand-in for ExoPlayer 2.8's DefaultTrackSelector under its shrunk name (not served).
package com.google.android.exoplayer2.k;

public class c_2 extends h {
    public c_2(f_2.a_2 trackSelectionFactory) {
    }
}
