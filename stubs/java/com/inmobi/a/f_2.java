// Stand-in for the InMobi SDK's InMobiBanner under its shrunk name `f_2` (not served): a FrameLayout that loads at once with placeholder text.
package com.inmobi.a;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Map;

public class f_2 extends FrameLayout {
    private final long placementId;
    private b_2 listener;

    public f_2(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setListener(b_2 listener) {
        this.listener = listener;
    }

    /**
     * Ignores the type; the SDK animates banner refreshes with it.
     */
    public void setAnimationType(a_2 animationType) {
    }

    /** setBannerSize. */
    public void a(Integer width, Integer height) {
    }

    /** load(Context). */
    public void a(Context context) {
        a();
    }

    /** load. */
    public void a() {
        // Builds a placeholder on the main thread instead of fetching an ad over the network as
        // the SDK does.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (e_2.failLoads) {
                listener.a(this, e.NO_FILL);
                return;
            }
            TextView text = new TextView(getContext());
            text.setText("Ad " + placementId);
            text.setGravity(Gravity.CENTER);
            text.setBackgroundColor(Color.LTGRAY);
            removeAllViews();
            addView(text, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            listener.a(this);
            listener.b(this);
        });
    }

    /** AnimationType. */
    public enum a_2 {
        ANIMATION_OFF, ROTATE_HORIZONTAL_AXIS
    }

    /** BannerAdListener. */
    public interface b_2 {
        /** onAdLoadSucceeded. */
        void a(f_2 ad);

        /** onAdLoadFailed. */
        void a(f_2 ad, e_2 status);

        /** onAdInteraction. */
        void a(f_2 ad, Map<Object, Object> params);

        /** onAdDisplayed. */
        void b(f_2 ad);

        /** onAdRewardActionCompleted. */
        void b(f_2 ad, Map<Object, Object> rewards);

        /** onAdDismissed. */
        void c(f_2 ad);

        /** onUserLeftApplication. */
        void d(f_2 ad);
    }
}
