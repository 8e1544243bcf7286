// Stand-in for the Smaato SOMA SDK's Interstitial under its shrunk name `interstitial.c_2` (not served): loads at once; a() (show) reports it shown and closed.
package com.smaato.soma.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smaato.soma.AdSettings;
import com.smaato.soma.q;

public class c_2 {
    private final AdSettings adSettings = new AdSettings();
    private d_2 listener;

    public c_2(Context context) {
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public void setLocationUpdateEnabled(boolean enabled) {
    }

    /** setInterstitialAdListener. */
    public void a(d_2 listener) {
        this.listener = listener;
    }

    /** asyncLoadNewBanner. */
    public void f() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (q.failLoads) {
                listener.e();
            } else {
                listener.a();
            }
        });
    }

    /** show. */
    public void a() {
        listener.b();
        listener.d();
    }
}
