/*
 * Shows a list of transactions as RecyclerView rows, each with date and time split out of one
 * timestamp string, plus a total and a description. Rows are only ever appended through addItems,
 * which refreshes the whole list. onCreateViewHolder and onBindViewHolder hand off to
 * createHistoryView and bindHistory.
 */
package com.melvolin.smarrt.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.ui.content.Transaction;
import com.melvolin.smarrt.util.DateUtil;

import java.util.ArrayList;

public class HistoryAdapter
        extends RecyclerView.Adapter
{
    private ArrayList<Transaction> items = new ArrayList<>();
    private Context context;

    public HistoryAdapter() {
        super();
        context = Application.getInstance().getApplicationContext();
    }

    public HistoryViewHolder createHistoryView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_history, parent, false);
        return new HistoryViewHolder(view);
    }

    /**
     * transactionDate is parsed with the pattern dd MMM yyyy HH:mm and formatted twice, once
     * keeping only the day part and once only the clock part; a null entry leaves the row with the
     * text of its previous bind.
     */
    public void bindHistory(HistoryViewHolder holder, int position) {
        Transaction item = items.get(position);
        if (item != null) {
            String date = DateUtil.reformatDate(item.transactionDate, "dd MMM yyyy HH:mm", "dd MMM yyyy");
            String time = DateUtil.reformatDate(item.transactionDate, "dd MMM yyyy HH:mm", "HH:mm");
            holder.dateText.setText(date);
            holder.timeText.setText(time);
            holder.priceText.setText(item.total);
            holder.activityText.setText(item.transaction);
        }
    }

    /**
     * Appends to the existing rows instead of replacing them; a null list adds nothing but still
     * triggers a full refresh.
     */
    public void addItems(ArrayList<Transaction> items) {
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHistory((HistoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHistoryView(parent, viewType);
    }
}
