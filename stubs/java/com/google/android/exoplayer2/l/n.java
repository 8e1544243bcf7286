// Stand-in for ExoPlayer 2.8's DefaultDataSourceFactory under its shrunk name (not served).
package com.google.android.exoplayer2.l;

import android.content.Context;

public class n implements g.a_2 {
    public n(Context context, String userAgent) {
    }

    public n(Context context, d_2 listener, g.a_2 baseDataSourceFactory) {
    }
}
