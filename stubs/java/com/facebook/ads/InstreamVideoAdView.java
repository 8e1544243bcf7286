// Stand-in for the Facebook Audience Network SDK's in-stream video ad (not served): loads at once, shows placeholder text, completes 5 s after show().
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class InstreamVideoAdView extends FrameLayout implements Ad {
    private final String placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InstreamVideoAdListener listener;

    /**
     * Unlike the SDK, adSize is not used.
     */
    public InstreamVideoAdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    public void setAdListener(InstreamVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(() -> {
            if (AdError.failLoads) {
                listener.onError(this, AdError.NO_FILL);
            } else {
                listener.onAdLoaded(this);
            }
        });
    }

    public void show() {
        TextView text = new TextView(getContext());
        text.setText("Video ad " + placementId);
        text.setGravity(Gravity.CENTER);
        text.setBackgroundColor(Color.DKGRAY);
        text.setTextColor(Color.WHITE);
        removeAllViews();
        addView(text, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        listener.onLoggingImpression(this);
        // No video plays, so completion is reported a fixed 5 s later rather than at a video's
        // end; destroy() cancels it.
        handler.postDelayed(() -> listener.onAdVideoComplete(this), 5000);
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
