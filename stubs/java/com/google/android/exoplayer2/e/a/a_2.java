// Stand-in for ExoPlayer 2.8's IMA extension ImaAdsLoader under its shrunk name (not served): no ad server; once attached it shows a placeholder naming the ad tag and raises the IMA events of a short ad.
package com.google.android.exoplayer2.e.a;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.i_2;

public class a_2 {
    private static final long AD_LENGTH_MS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdEvent.AdEventListener listener;
    private final Uri adTagUri;

    /** ImaAdsLoader.Builder */
    public static class a_3 {
        private final Context context;
        private AdEvent.AdEventListener listener;

        public a_3(Context context) {
            this.context = context;
        }

        /** setAdEventListener */
        public a_3 a(AdEvent.AdEventListener listener) {
            this.listener = listener;
            return this;
        }

        /** setMediaLoadTimeoutMs */
        public a_3 a(int timeoutMs) {
            // In this stub the timeout is ignored, unlike the IMA extension, which applies it to
            // ad media loads.
            return this;
        }

        /** buildForAdTag */
        public a_2 a(Uri adTagUri) {
            return new a_2(listener, adTagUri);
        }
    }

    private a_2(AdEvent.AdEventListener listener, Uri adTagUri) {
        this.listener = listener;
        this.adTagUri = adTagUri;
    }

    private void raise(final AdEvent.AdEventType type) {
        if (listener == null) {
            return;
        }
        listener.onAdEvent(new AdEvent() {
            @Override
            public AdEventType getType() {
                return type;
            }

            @Override
            public String toString() {
                return "AdEvent[type=" + type + "]";
            }
        });
    }

    public void attachPlayer(i_2 player, ViewGroup adUiViewGroup) {
        TextView placeholder = new TextView(adUiViewGroup.getContext());
        placeholder.setText("Ad: " + adTagUri);
        adUiViewGroup.addView(placeholder);
        raise(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
        raise(AdEvent.AdEventType.STARTED);
        // No ad is fetched or played: the closing events follow after a fixed five seconds,
        // whatever the attached player does.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                raise(AdEvent.AdEventType.COMPLETED);
                raise(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
                raise(AdEvent.AdEventType.ALL_ADS_COMPLETED);
            }
        }, AD_LENGTH_MS);
    }

    /** release */
    public void c() {
        handler.removeCallbacksAndMessages(null);
    }
}
