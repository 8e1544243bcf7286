// Stand-in for the Smaato SOMA SDK's BannerView under its shrunk name `k` (not served): a FrameLayout that loads at once with placeholder text.
package com.smaato.soma;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class k extends FrameLayout implements d {
    private final AdSettings adSettings = new AdSettings();
    private e_2 listener;

    public k(Context context) {
        super(context);
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    /**
     * Ignores the flag; the SDK's banner reloads on a timer when enabled.
     */
    public void setAutoReloadEnabled(boolean enabled) {
    }

    /** addAdListener. */
    public void a(e_2 listener) {
        this.listener = listener;
    }

    /** asyncLoadNewBanner. */
    public void f() {
        // Shows a placeholder instead of downloading an ad.
        new Handler(Looper.getMainLooper()).post(() -> {
            x result = x.load();
            if (result.k() == q.NO_ERROR) {
                TextView text = new TextView(getContext());
                text.setText("Ad " + adSettings.getAdSpaceId());
                text.setGravity(Gravity.CENTER);
                text.setBackgroundColor(Color.LTGRAY);
                removeAllViews();
                addView(text, LayoutParams.MATCH_PARENT, (int) (50 * getResources().getDisplayMetrics().density));
            }
            listener.a(this, result);
        });
    }
}
