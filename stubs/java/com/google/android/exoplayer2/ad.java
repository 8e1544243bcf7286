// Stand-in for ExoPlayer 2.8's RenderersFactory under its shrunk name (not served).
package com.google.android.exoplayer2;

public interface ad {
}
