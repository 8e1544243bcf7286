// Stand-in for the Google Mobile Ads SDK's AdLoader under its shrunk name `b_2` (not served): the same type as AdLoader.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.f_2;

public class b_2 extends AdLoader {
    b_2(AdLoader.Builder builder) {
        super(builder);
    }

    /** loadAd. */
    public void a(AdRequest request) {
        loadAd(request);
    }

    /** AdLoader.Builder. */
    public static class a_2 extends AdLoader.Builder {
        public a_2(Context context, String adUnitId) {
            super(context, adUnitId);
        }

        /** forAppInstallAd. */
        public void a(f_2.a_2 listener) {
            forAppInstallAd(ad -> listener.a((f_2) ad));
        }

        /** withAdListener. */
        public a_2 a(AdListener listener) {
            withAdListener(listener);
            return this;
        }

        /** build. */
        public b_2 a() {
            return new b_2(this);
        }
    }
}
