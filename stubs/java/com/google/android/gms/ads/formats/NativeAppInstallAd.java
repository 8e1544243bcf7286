// Stand-in for the Google Mobile Ads SDK's NativeAppInstallAd (not served): placeholder texts from the ad unit id and plain colour images.
package com.google.android.gms.ads.formats;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import java.util.Collections;
import java.util.List;

public class NativeAppInstallAd {
    private final String adUnitId;

    NativeAppInstallAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** getHeadline. */
    public CharSequence b() {
        return "Ad " + adUnitId;
    }

    /** getImages. */
    public List<b_2.b_3> c() {
        return Collections.singletonList(new b_2.b_3(new ColorDrawable(Color.LTGRAY)));
    }

    /** getIcon. */
    public b_2.b_3 e() {
        return new b_2.b_3(new ColorDrawable(Color.GRAY));
    }

    /** getCallToAction. */
    public CharSequence f() {
        return "Install";
    }

    /** getStore. */
    public CharSequence h() {
        return "Store";
    }

    /** getPrice. */
    public CharSequence i() {
        return "Free";
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
