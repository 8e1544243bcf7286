/*
 * Places a ready-made ad view into the row's container_ad group. showAd clears the container,
 * detaches the view from its previous parent so addView accepts it, then adds it. Any exception is
 * printed and swallowed.
 */
package com.melvolin.smarrt.ui.adapter2;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melvolin.smarrt.R;
import com.melvolin.smarrt.util.Logger;

public class InhouseAdViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = "a";

    private Activity activity;
    private View view;

    private ViewGroup adContainer;

    public InhouseAdViewHolder(View v) {
        super(v);
        view = v;

        adContainer = (ViewGroup) view.findViewById(R.id.container_ad);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void showAd(View view) {
        try {
            if (adContainer.getChildCount() != 0) {
                adContainer.removeAllViews();
            }
            // Logs the child count, which is 0 once cleared, and the ad view's parent before it is
            // detached.
            Logger.debug(TAG, ">>>>>" + adContainer.getChildCount() + " " + view.getParent());
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeAllViews();
            }
            adContainer.addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
