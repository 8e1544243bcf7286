/*
 * Puts a ready-made ad view into the row's container_ad group. showAd empties the container,
 * detaches the given view from any earlier parent because an Android view can have only one
 * parent, and then adds it. Any exception along the way is printed, not rethrown.
 */
package com.melvolin.smarrt.ui.adapter2;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melvolin.smarrt.R;
import com.melvolin.smarrt.util.Logger;

public class AdNativeFeedViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = InhouseAdViewHolder.class.getSimpleName();

    private Activity activity;
    private View view;

    private ViewGroup adContainer;

    public AdNativeFeedViewHolder(View v) {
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
            // Logs the container's child count, which is 0 after the clearing above, and the ad
            // view's current parent.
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
