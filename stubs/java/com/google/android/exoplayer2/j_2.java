// Stand-in for ExoPlayer 2.8's ExoPlayerFactory under its shrunk name (not served).
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.k.h;

public class j_2 {

    /** newSimpleInstance(renderersFactory, trackSelector) */
    public static af a(ad renderersFactory, h trackSelector) {
        return new af();
    }

    /** newSimpleInstance(renderersFactory, trackSelector, loadControl) */
    public static af a(ad renderersFactory, h trackSelector, q loadControl) {
        return new af();
    }

    /** newSimpleInstance(context, trackSelector, loadControl) */
    public static af a(Context context, h trackSelector, q loadControl) {
        return new af();
    }
}
