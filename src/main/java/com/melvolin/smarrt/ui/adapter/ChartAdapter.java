/*
 * Supplies a RecyclerView with rows built from a list of Item entries, each bound as a ProductItem
 * showing image, type, title, total price and quantity. onCreateViewHolder and onBindViewHolder
 * hand off to createChartHolder and bindChartItem. Every holder sends its clicks to one shared
 * relay, which passes them to the listener that setListener stored last. updateItems and clear
 * change the shared list and then call notifyDataSetChanged so the rows redraw.
 */
package com.melvolin.smarrt.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.b.a.g_2;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.ui.content.Item;
import com.melvolin.smarrt.ui.content.ProductItem;

import java.util.ArrayList;

public class ChartAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private Context context;
    private ArrayList<Item> items;
    private ChartViewHolder.OnItemActionListener listener;

    /**
     * Relay attached to every holder. It reads the listener field at click time, so a setListener
     * call made after holders exist still takes effect, but a listener must be set before the
     * first tap.
     */
    private ChartViewHolder.OnItemActionListener itemListener = new ChartViewHolder.OnItemActionListener() {
        @Override
        public void onItemClick(View view, int position) {
            listener.onItemClick(view, position);
        }

        @Override
        public void onDeleteClick(View view, int position) {
            listener.onDeleteClick(view, position);
        }
    };

    public ChartAdapter(Activity activity) {
        this.activity = activity;
        // The application context, not the activity, is what bindChartItem hands to the g_2 chain.
        context = activity.getApplicationContext();
        items = new ArrayList<>();
    }

    public ChartViewHolder createChartHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chart, parent, false);
        ChartViewHolder holder = new ChartViewHolder(v);
        holder.setListener(itemListener);
        return holder;
    }

    /**
     * Casts without a check, so an entry that is not a ProductItem throws ClassCastException,
     * which bindChartItem catches and skips.
     */
    public ProductItem getItemAt(int position) {
        return (ProductItem) items.get(position);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setListener(ChartViewHolder.OnItemActionListener listener) {
        this.listener = listener;
    }

    public void bindChartItem(ChartViewHolder holder, int position) {
        if (items != null) {
            try {
                ProductItem product = getItemAt(position);
                g_2.b(context).a(product.getImageMedium())
                        .b(R.drawable.placeholder200).a(R.drawable.placeholder200)
                        .a(holder.productImage);
                holder.titleText.setText(product.getType());
                holder.descriptionText.setText(product.getTitle());
                // The multiplication is in parentheses so it runs before string concatenation. The
                // row shows the total for the whole quantity, e.g. 3 per unit times 4 units gives
                // 12, followed by the price unit name.
                holder.priceText.setText((product.getPricePointValue() * product.getQuantity()) + " " + product.getPricePointUnitName());
                holder.quantityText.setText("Quantity: " + product.getQuantity() + " " + product.getUnitName());
            } catch (Exception ex) {
                // Entity doesn't belong to ProductItem
            }
        }
    }

    /**
     * A null list is ignored. append = true appends, and false replaces the current items.
     */
    public void updateItems(ArrayList<Item> products, boolean append) {
        if (products != null) {
            if (!append)
                items.clear();

            items.addAll(products);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, int i) {
        // This cast holds because onCreateViewHolder only produces ChartViewHolder instances.
        bindChartItem((ChartViewHolder) recyclerViewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // viewType is passed through but not used when inflating, so every row uses item_chart.
        return createChartHolder(viewGroup, i);
    }
}
