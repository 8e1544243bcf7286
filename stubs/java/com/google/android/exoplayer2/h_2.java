// Stand-in for ExoPlayer 2.8's ExoPlaybackException under its shrunk name (not served).
package com.google.android.exoplayer2;

public class h_2 extends Exception {
}
