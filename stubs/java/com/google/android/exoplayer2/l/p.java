// Stand-in for ExoPlayer 2.8's DefaultHttpDataSourceFactory under its shrunk name (not served).
package com.google.android.exoplayer2.l;

public class p implements g.a_2 {
    public p(String userAgent, d_2 listener) {
    }

    public p(String userAgent, d_2 listener, int connectTimeoutMillis, int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
    }
}
