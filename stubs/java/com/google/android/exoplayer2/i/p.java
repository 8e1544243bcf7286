// Stand-in for ExoPlayer 2.8's LoopingMediaSource under its shrunk name (not served).
package com.google.android.exoplayer2.i;

public class p extends b_2 {
    public p(r source) {
    }
}
