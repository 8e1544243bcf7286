// Stand-in for the Smaato SOMA SDK's native ad under its shrunk name `g.c_2` (not served): loads at once and fills the bound views with placeholder texts and plain colours.
package com.smaato.soma.g;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smaato.soma.AdSettings;
import com.smaato.soma.d;
import com.smaato.soma.e_2;
import com.smaato.soma.q;
import com.smaato.soma.x;

public class c_2 implements d {
    private final AdSettings adSettings = new AdSettings();
    private Button callToAction;
    private ImageView icon;
    private ImageView image;
    private TextView text;
    private TextView title;
    private e_2 listener;

    public c_2(Context context) {
    }

    /** The ad settings. */
    public AdSettings c() {
        return adSettings;
    }

    /** Binds the call-to-action button. */
    public c_2 a(Button view) {
        callToAction = view;
        return this;
    }

    /** Binds the icon. */
    public c_2 a(ImageView view) {
        icon = view;
        return this;
    }

    /** Binds the main image. */
    public c_2 b(ImageView view) {
        image = view;
        return this;
    }

    /** Binds the text. */
    public c_2 b(TextView view) {
        text = view;
        return this;
    }

    /** Binds the title. */
    public c_2 a(TextView view) {
        title = view;
        return this;
    }

    /** Binds the layout that holds the views. */
    public void a(RelativeLayout view) {
    }

    /** addAdListener. */
    public void a(e_2 listener) {
        this.listener = listener;
    }

    /** Loads. */
    public void b() {
        new Handler(Looper.getMainLooper()).post(() -> {
            x result = x.load();
            if (result.k() == q.NO_ERROR) {
                title.setText("Ad " + adSettings.getAdSpaceId());
                text.setText("Placeholder ad for ad space " + adSettings.getAdSpaceId());
                callToAction.setText("Learn more");
                icon.setImageDrawable(new ColorDrawable(Color.GRAY));
                image.setImageDrawable(new ColorDrawable(Color.LTGRAY));
            }
            listener.a(this, result);
        });
    }
}
