// Stand-in for the Google Mobile Ads SDK's NativeAd under its shrunk name `b_2` (not served): only its Image (`b_3`) is used.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public class b_2 {
    /** NativeAd.Image. */
    public static class b_3 {
        private final Drawable drawable;

        b_3(Drawable drawable) {
            this.drawable = drawable;
        }

        /** getDrawable. */
        public Drawable a() {
            return drawable;
        }
    }
}
