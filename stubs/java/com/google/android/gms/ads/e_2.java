// Stand-in for the Google Mobile Ads SDK's banner AdView under its shrunk name `e_2` (not served): a FrameLayout that loads at once with placeholder text.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class e_2 extends FrameLayout {
    private String adUnitId;
    private AdSize adSize = AdSize.a;
    private AdListener listener;

    public e_2(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** loadAd. */
    public void a(AdRequest request) {
        // Unlike the SDK's AdView, which fetches a real ad and throws when loadAd runs before the
        // ad unit id or size is set, this stub always posts a grey placeholder on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (AdRequest.failLoads) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                return;
            }
            TextView text = new TextView(getContext());
            text.setText("Ad " + adUnitId);
            text.setGravity(Gravity.CENTER);
            text.setBackgroundColor(Color.LTGRAY);
            removeAllViews();
            addView(text, ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (adSize.height * getResources().getDisplayMetrics().density));
            listener.a();
            listener.c();
        });
    }
}
