/*
 * Holds the views of one chart row and turns taps into OnItemActionListener calls. The constructor
 * looks up the image, text and delete views and registers itself as the click handler on both the
 * delete icon and the whole row; onClick tells them apart by view id. setListener must be called
 * before the first tap, as ChartAdapter.createChartHolder does.
 */
package com.melvolin.smarrt.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvolin.smarrt.R;

public class ChartViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageView productImage;
    public TextView titleText;
    public TextView priceText;
    public TextView quantityText;
    public TextView descriptionText;
    public ImageView deleteButton;

    private OnItemActionListener listener;

    public ChartViewHolder(View view) {
        super(view);
        productImage = (ImageView) view.findViewById(R.id.iv_product);
        titleText = (TextView) view.findViewById(R.id.tv_title);
        descriptionText = (TextView) view.findViewById(R.id.tv_description);
        quantityText = (TextView) view.findViewById(R.id.tv_quantity);
        priceText = (TextView) view.findViewById(R.id.tv_price);
        deleteButton = (ImageView) view.findViewById(R.id.iv_delete);
        deleteButton.setOnClickListener(this);
        view.setOnClickListener(this);
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_delete) {
            // getAdapterPosition gives the row's current adapter position at tap time, which can
            // be RecyclerView.NO_POSITION while a layout update is pending.
            listener.onDeleteClick(v, getAdapterPosition());
        }
        else {
            listener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * Callback pair used both by the holder and by ChartAdapter's relay field, which forwards each
     * call unchanged.
     */
    public interface OnItemActionListener {
        void onItemClick(View view, int position);
        void onDeleteClick(View view, int position);
    }
}
