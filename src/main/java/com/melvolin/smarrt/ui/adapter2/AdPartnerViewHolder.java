/*
 * Hosts an externally built ad view in the row's container_ad group. showAd clears the container,
 * frees the view from its current parent and adds it, printing rather than throwing any failure.
 */
package com.melvolin.smarrt.ui.adapter2;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melvolin.smarrt.R;

public class AdPartnerViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = "b";

    private Activity activity;
    private View view;

    private ViewGroup adContainer;

    public AdPartnerViewHolder(View v) {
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
            // addView throws if the view already has a parent, so every child of that old parent
            // is removed first, not only this view.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeAllViews();
            }
            adContainer.addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
