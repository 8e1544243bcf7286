// Stand-in for the InMobi SDK's InMobiInterstitial under its shrunk name `g` (not served): loads at once; b() (show) reports it displayed and dismissed.
package com.inmobi.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class g {
    private final a_2 listener;
    private boolean ready;

    public g(Context context, long placementId, a_2 listener) {
        this.listener = listener;
    }

    /** load. */
    public void a() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (e_2.failLoads) {
                listener.a(this, e.NO_FILL);
                return;
            }
            ready = true;
            listener.a(this);
            listener.b(this);
        });
    }

    /** show. */
    public void b() {
        listener.d(this);
        listener.e(this);
        listener.f(this);
    }

    /** isReady. */
    public boolean c() {
        return ready;
    }

    /** InterstitialAdListener2. */
    public interface a_2 {
        /** onAdReceived. */
        void a(g ad);

        /** onAdLoadFailed. */
        void a(g ad, e_2 status);

        /** onAdRewardActionCompleted. */
        void a(g ad, Map<Object, Object> rewards);

        /** onAdLoadSucceeded. */
        void b(g ad);

        /** onAdInteraction. */
        void b(g ad, Map<Object, Object> params);

        /** onAdDisplayFailed. */
        void c(g ad);

        /** onAdWillDisplay. */
        void d(g ad);

        /** onAdDisplayed. */
        void e(g ad);

        /** onAdDismissed. */
        void f(g ad);

        /** onUserLeftApplication. */
        void g(g ad);
    }

    /** InterstitialAdListener2 with the failure status typed `e`: the same listener as a_2. */
    public interface a extends a_2 {
        void a(g ad, e status);

        default void a(g ad, e_2 status) {
            a(ad, (e) status);
        }
    }
}
