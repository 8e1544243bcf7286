// Stand-in for ExoPlayer 2.8's BaseMediaSource under its shrunk name (not served).
package com.google.android.exoplayer2.i;

import com.google.android.exoplayer2.i_2;

public abstract class b_2 implements r {

    @Override
    public void prepareSource(i_2 player) {
    }
}
