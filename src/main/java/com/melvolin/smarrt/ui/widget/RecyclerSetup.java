package com.melvolin.smarrt.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Prepares a feed list before its FeedAdapter is made: a vertical LinearLayoutManager, which the
 * adapter's load-more needs.
 */
public class RecyclerSetup {

    public static void setup(Context context, RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }
}
