package com.melvolin.smarrt.ui.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * The grid layout of the card grids inside the feed.
 */
public class CustomGridLayoutManager extends GridLayoutManager {

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
