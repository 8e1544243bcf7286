// Stand-in for ExoPlayer 2.8's DefaultRenderersFactory under its shrunk name (not served).
package com.google.android.exoplayer2;

import android.content.Context;

public class g_2 implements ad {
    public g_2(Context context) {
    }
}
