// Stand-in for ExoPlayer 2.8's ExtractorsFactory under its shrunk name (not served).
package com.google.android.exoplayer2.f;

public interface h_2 {
}
