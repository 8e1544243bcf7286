// Stand-in for ExoPlayer 2.8's ConcatenatingMediaSource under its shrunk name (not served).
package com.google.android.exoplayer2.i;

public class h extends b_2 {
    public h(r... sources) {
    }
}
