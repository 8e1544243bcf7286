// Stand-in for ExoPlayer 2.8's ExoPlayer interface under its shrunk name (not served); a_2 = ExoPlayer.EventListener, a Player.EventListener.
package com.google.android.exoplayer2;

public interface i_2 extends y {

    interface a_2 extends y.b_2 {
    }
}
