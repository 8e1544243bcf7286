// Stand-in for the Google Mobile Ads SDK's NativeAppInstallAd under its shrunk name `f_2` (not served): the same type as NativeAppInstallAd.
package com.google.android.gms.ads.formats;

public class f_2 extends NativeAppInstallAd {
    public f_2(String adUnitId) {
        super(adUnitId);
    }

    /** OnAppInstallAdLoadedListener. */
    public interface a_2 {
        void a(f_2 ad);
    }
}
