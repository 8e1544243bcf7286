/*
 * Shows shop products in a RecyclerView. Each ProductItem's image, type, title and point price are
 * bound into a ShopViewHolder, and the user picks a quantity from a spinner sized by the product's
 * stock. The quantity chosen for each position is kept in selectedQuantities, which
 * getSelectedQuantity reads back with 1 as the default. Row taps reach the adapter through
 * itemClickListener, which forwards them to the listener set with setListener. setItems either
 * replaces the list along with the saved quantities or appends a page of results.
 */
package com.melvolin.smarrt.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.bumptech.glide.Glide;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.network.ViewClickListener;
import com.melvolin.smarrt.ui.content.Item;
import com.melvolin.smarrt.ui.content.ProductItem;
import com.melvolin.smarrt.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ShopAdapter extends RecyclerView.Adapter {
    private static final String TAG = "h";
    private Activity activity;
    private Context context;
    private ArrayList<Item> items;
    /**
     * Quantity picked for each row position; a position never touched reads as 1. Cleared when the
     * list is replaced, and kept when a page is appended because earlier positions stay the same.
     */
    private SparseIntArray selectedQuantities = new SparseIntArray();

    private ViewClickListener listener;

    /**
     * Handed to every holder when it is created. It reads the outer listener at click time, so
     * setListener may be called after holders exist, but it must be called before any click
     * because the forwarded call is not null-checked.
     */
    private ViewClickListener itemClickListener = new ViewClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            listener.onItemClick(v, position);
        }

        @Override
        public void onItemLongClick(View v, int position) {
            listener.onItemLongClick(v, position);
        }
    };

    public ShopAdapter(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        items = new ArrayList<>();
    }

    /**
     * Makes the card as tall as half the screen width, with its width matching the parent; a
     * 1080-pixel-wide display gives 540 pixels. Errors are printed and leave the view's size as it
     * was.
     */
    private void setHalfScreenHeight(View imageView) {
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int grid_height = (displayMetrics.widthPixels / 2);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, grid_height);

            imageView.setLayoutParams(params);
            imageView.requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For a positive count, the spinner gets "1" to count; for example, stock 3 gives 1, 2, 3.
     * Zero or negative stock gives the single entry "1".
     */
    private void populateQuantitySpinner(Spinner spinner, int count) {
        List<String> list = new ArrayList<String>();

        ArrayAdapter<String> dataAdapter = null;

        try {
            if (count > 0) {
                for (int i = 1; i <= count; i++) {
                    list.add("" + i);
                }

                // Creating adapter for spinner
                dataAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, list);
            } else {
                list.add("1");
                dataAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, list);
            }

            dataAdapter.notifyDataSetChanged();

            // attaching data adapter to spinner
            spinner.setAdapter(dataAdapter);

        } catch (Exception e) {
            // On any error the message is logged and the spinner keeps the adapter it had before.
            Logger.error(TAG, e.getMessage());
        }
    }

    public ShopViewHolder inflateShopViewHolder(ViewGroup parent, int type) {
        View itemView;
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop, parent, false);
        final ShopViewHolder viewHolder = new ShopViewHolder(itemView);
        viewHolder.setListener(itemClickListener);
        return viewHolder;
    }

    public ProductItem getShopItem(int position) {
        // Every entry in items must be a ProductItem, or this cast and the one in bindShopItem
        // throw.
        return (ProductItem) items.get(position);
    }

    public void setListener(ViewClickListener listener) {
        this.listener = listener;
    }

    public void bindShopItem(final ShopViewHolder holder, int pos) {
        if (items != null) {
            final ProductItem item = (ProductItem) items.get(pos);
            final int itemPos = pos;

            // Glide shows the placeholder while loading and on error, then centre-crops the image
            // into the holder's view.
            Glide.with(context)
                    .load(item.getImageMedium())
                    .placeholder(R.drawable.placeholder200)
                    .error(R.drawable.placeholder200)
                    .centerCrop()
                    .into(holder.image);

            setHalfScreenHeight(holder.cardView);
            holder.title.setText(item.getType());
            holder.description.setText(item.getTitle());
            holder.totalPoints.setText(item.getPricePointValue() + "");

            // The spinner gets a new adapter on every bind, so its selection has to be restored
            // from the saved quantity.
            populateQuantitySpinner(holder.quantitySpinner, item.getStock());
            // A saved quantity of 3 gives index 2, which is applied only when the spinner has at
            // least 3 entries, that is, stock of 3 or more. Otherwise the spinner keeps its
            // default selection.
            int savedIndex = selectedQuantities.get(itemPos, 1) - 1;
            if (savedIndex < holder.quantitySpinner.getCount()) {
                holder.quantitySpinner.setSelection(savedIndex);
            }

            // A new listener on each bind captures this bind's position, so a recycled holder
            // records choices against the row it now shows.
            holder.quantitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Every entry is a digit string, so this parse succeeds. The result is kept
                    // per row position.
                    selectedQuantities.put(itemPos, Integer.parseInt(holder.quantitySpinner.getSelectedItem().toString()));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    public void setItems(ArrayList<Item> data, boolean isPagination) {
        // A fresh list, as opposed to a further page, also drops the saved quantities because the
        // positions now name different products.
        if (!isPagination) {
            items.clear();
            selectedQuantities.clear();
        }

        items.addAll(data);

        notifyDataSetChanged();
    }

    public int getSelectedQuantity(int position) {
        return selectedQuantities.get(position, 1);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindShopItem((ShopViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateShopViewHolder(parent, viewType);
    }

}
