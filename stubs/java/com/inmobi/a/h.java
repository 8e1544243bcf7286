// Stand-in for the InMobi SDK's InMobiNative under its shrunk name `h` (not served): loads at once with placeholder texts, a plain colour icon file and view; media completes 5 s after the view is made.
package com.inmobi.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class h {
    private final Context context;
    private final long placementId;
    private final c_2 listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public h(Context context, long placementId, c_2 listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    /** load(Context). */
    public void a(Context context) {
        a();
    }

    /** load. */
    public void a() {
        handler.post(() -> {
            if (e_2.failLoads) {
                listener.a(this, e.NO_FILL);
            } else {
                listener.a(this);
            }
        });
    }

    /** getAdTitle. */
    public String b() {
        return "Ad " + placementId;
    }

    /** getAdDescription. */
    public String c() {
        return "Placeholder ad for placement " + placementId;
    }

    /** getAdIconUrl: a plain colour PNG in the cache directory. */
    public String d() {
        File icon = new File(context.getCacheDir(), "inmobi-icon.png");
        if (!icon.exists()) {
            Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.GRAY);
            try (FileOutputStream out = new FileOutputStream(icon)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }
        return Uri.fromFile(icon).toString();
    }

    /** getAdCtaText. */
    public String e() {
        return "Learn more";
    }

    /** reportAdClickAndOpenLandingPage. */
    public void f() {
        listener.g(this);
    }

    /** destroy. */
    public void g() {
        handler.removeCallbacksAndMessages(null);
    }

    /** The ad's status, whose a() is its code. */
    public e_2 h() {
        return new e_2("LOADED", "Placeholder ad " + placementId);
    }

    /** getPrimaryViewOfWidth. */
    public View a(View convertView, ViewGroup parent, int width) {
        TextView view = new TextView(context);
        view.setText(b());
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.LTGRAY);
        view.setLayoutParams(new FrameLayout.LayoutParams(width, width * 9 / 16));
        handler.post(() -> listener.f(this));
        handler.postDelayed(() -> listener.h(this), 5000);
        return view;
    }

    /** NativeAdListener. */
    public interface c_2 {
        /** onAdLoadSucceeded. */
        void a(h ad);

        /** onAdLoadFailed. */
        void a(h ad, e_2 status);

        /** onAdFullScreenDismissed. */
        void b(h ad);

        /** onAdFullScreenWillDisplay. */
        void c(h ad);

        /** onAdFullScreenDisplayed. */
        void d(h ad);

        /** onUserWillLeaveApplication. */
        void e(h ad);

        /** onAdImpressed. */
        void f(h ad);

        /** onAdClicked. */
        void g(h ad);

        /** onMediaPlaybackComplete. */
        void h(h ad);

        /** onAdStatusChanged. */
        void i(h ad);
    }

    /** NativeAdListener with the failure status typed `e`: the same listener as c_2. */
    public interface c extends c_2 {
        void a(h ad, e status);

        default void a(h ad, e_2 status) {
            a(ad, (e) status);
        }
    }
}
