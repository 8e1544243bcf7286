// Stand-in for ExoPlayer 2.8's LoadControl under its shrunk name (not served).
package com.google.android.exoplayer2;

public interface q {
}
