// Stand-in for ExoPlayer 2.8's Timeline under its shrunk name (not served).
package com.google.android.exoplayer2;

public class ag {
}
