/*
 * Shows a vertical list of transactions fetched by a SpendingHistoryLoader. a(LayoutInflater, ...)
 * inflates the layout, finds the RecyclerView, creates the adapter and loader and configures the
 * list. a(View, Bundle) then starts the load. As the HistoryCallback, the fragment passes each
 * delivered batch to the adapter.
 */
package com.melvolin.smarrt.ui.comment;

import android.os.Bundle;
import android.support.v4.app.i;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ag;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.melvolin.smarrt.R;
import com.melvolin.smarrt.ui.adapter.HistoryAdapter;
import com.melvolin.smarrt.ui.content.Transaction;

import java.util.ArrayList;

public class HistoryFragment2 extends i implements HistoryCallback {

    private RecyclerView recyclerView;
    private HistoryAdapter adapter;
    private SpendingHistoryLoader loader;

    /**
     * initiate components
     */
    private void initComponents() {
        adapter = new HistoryAdapter();
        // The fragment passes itself as the callback, so results come back to onItemsLoaded and
        // onError.
        loader = new SpendingHistoryLoader(this, l());
    }

    /**
     * setup works on the list
     */
    private void setupList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(l().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        // Item changes do not change the RecyclerView's own size, so it can skip a full relayout
        // when items are added.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new ag());

        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(l(),
                R.anim.layout_animation));

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    private void bindViews(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_history);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frgament_history, container, false);
        // bindViews must come first because setupList uses recyclerView, and initComponents must
        // come before setupList so the adapter exists when it is attached.
        bindViews(view);
        initComponents();
        setupList();
        return view;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        // Depends on loader having been created in a(LayoutInflater, ...).
        loader.loadHistory();
    }

    @Override
    public void onItemsLoaded(ArrayList<Transaction> items) {
        // Each delivered batch goes to addItems.
        adapter.addItems(items);
    }

    /**
     * Errors leave the list as it is.
     */
    @Override
    public void onError(String errorMsg) {
    }
}
