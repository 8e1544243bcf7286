/*
 * Caches the four text views of one history row, found by id once when the row is inflated, for
 * HistoryAdapter to fill on each bind.
 */
package com.melvolin.smarrt.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melvolin.smarrt.R;

public class HistoryViewHolder
        extends RecyclerView.ViewHolder
{
    public TextView dateText;
    public TextView timeText;
    public TextView priceText;
    public TextView activityText;

    public HistoryViewHolder(View view) {
        super(view);
        dateText = (TextView) view.findViewById(R.id.tv_date);
        timeText = (TextView) view.findViewById(R.id.tv_time);
        priceText = (TextView) view.findViewById(R.id.tv_price);
        activityText = (TextView) view.findViewById(R.id.tv_activity);
    }
}
