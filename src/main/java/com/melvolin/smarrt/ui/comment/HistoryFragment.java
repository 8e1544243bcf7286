/*
 * Shows the user's earned-history transactions in a vertical RecyclerView. The inflating override
 * binds rv_history, then creates the HistoryAdapter and a HistoryLoader that reports back to this
 * fragment, then wires up the list. The second override asks the loader for data, and results come
 * back through the HistoryView callbacks, where showHistory passes them to adapter.addItems.
 */
package com.melvolin.smarrt.ui.comment;

import android.os.Bundle;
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

public class HistoryFragment extends android.support.v4.app.i implements HistoryView {
    private HistoryAdapter adapter;
    private RecyclerView recyclerView;
    private HistoryLoader loader;

    private void initialize(){
        adapter = new HistoryAdapter();
        loader = new HistoryLoader(this, l());
    }

    private void setupRecyclerView(){
        final LinearLayoutManager layoutManager = new LinearLayoutManager(l().getApplicationContext(),
                LinearLayoutManager.VERTICAL,
                false);

        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new ag());
        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(l(), R.anim.layout_animation));

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void bindViews(View view){
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_history);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frgament_history, container, false);
        // Order matters: bindViews must set recyclerView before setupRecyclerView uses it, and
        // initialize must create the adapter before it is attached.
        bindViews(view);
        initialize();
        setupRecyclerView();
        return view;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        // loader is only assigned in initialize(), so this call relies on the inflating override
        // having run first; each call issues a new request.
        loader.loadEarnedHistory();
    }

    @Override
    public void showHistory(ArrayList<Transaction> transactions) {
        adapter.addItems(transactions);
    }

    @Override
    public void showError(String message) {

    }
}
