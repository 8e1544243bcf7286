/*
 * Base for clickable feed rows. The row's root view reports clicks to the holder, which opens the
 * bound item through ActivityNavigator when the subclass says it is actionable.
 */
package com.melvolin.smarrt.ui.adapter2;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melvolin.smarrt.service2.ActivityNavigator;
import com.melvolin.smarrt.ui.content.Item;

public abstract class BaseHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public Activity activity;
    public Item item;

    public BaseHolder(View v) {
        super(v);
        v.setOnClickListener(this);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public abstract boolean isActionable();

    @Override
    public void onClick(View view) {
        // Uses the activity and item last set, so setActivity and setItem must be called during
        // binding, before any click arrives.
        if (isActionable()) ActivityNavigator.getInstance().openItem(activity, item);
    }
}
