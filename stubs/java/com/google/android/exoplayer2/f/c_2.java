// Stand-in for ExoPlayer 2.8's DefaultExtractorsFactory under its shrunk name (not served).
package com.google.android.exoplayer2.f;

public class c_2 implements h_2 {
}
