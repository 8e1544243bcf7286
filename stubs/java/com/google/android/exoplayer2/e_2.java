// Stand-in for ExoPlayer 2.8's DefaultLoadControl under its shrunk name (not served).
package com.google.android.exoplayer2;

public class e_2 implements q {
}
