/*
 * Holds the views of one shop card and turns taps into listener calls. A tap on the chart icon is
 * reported as onItemLongClick, and a tap anywhere else on the card as onItemClick, each with the
 * holder's current adapter position.
 */
package com.melvolin.smarrt.ui.adapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvolin.smarrt.R;
import com.melvolin.smarrt.network.ViewClickListener;

public class ShopViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public CardView cardView;
    public ImageView chartIcon;
    public TextView description;
    public ImageView image;
    public Spinner quantitySpinner;
    public TextView title;
    public TextView totalPoints;
    private ViewClickListener listener;


    public ShopViewHolder(View v) {
        super(v);

        cardView = (CardView) v.findViewById(R.id.cardview);
        image = (ImageView) v.findViewById(R.id.iv_shop);
        title = (TextView) v.findViewById(R.id.tv_title);
        description = (TextView) v.findViewById(R.id.tv_description);
        totalPoints = (TextView) v.findViewById(R.id.tv_total_point);
        chartIcon = (ImageView) v.findViewById(R.id.iv_chart);
        chartIcon.setOnClickListener(this);

        quantitySpinner = (Spinner) v.findViewById(R.id.sp_quantity);

        v.setOnClickListener(this);
    }

    /**
     * Must be set before the first tap, since onClick calls the listener without a null check.
     * ShopAdapter sets it when it creates the holder.
     */
    public void setListener(ViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_chart) {
            // getAdapterPosition can return RecyclerView.NO_POSITION while the layout is being
            // updated, and that value is passed on unchanged.
            listener.onItemLongClick(v, getAdapterPosition());
        } else {
            listener.onItemClick(v, getAdapterPosition());
        }
    }
}
