/*
 * Shows a list of ContentTag entries as RecyclerView rows, one text per tag, and reports row taps.
 * onCreateViewHolder and onBindViewHolder hand off to createTagHolder and bindTag. Each
 * TagViewHolder gets its own small relay that forwards to the adapter's listener field, which
 * setListener fills. setItems swaps the whole list and redraws.
 */
package com.melvolin.smarrt.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvolin.smarrt.R;
import com.melvolin.smarrt.ui.content.ContentTag;

import java.util.ArrayList;

public class TagAdapter extends RecyclerView.Adapter {

    private ArrayList<ContentTag> items;
    private OnTagClickListener listener;

    public TagAdapter() {
        items = new ArrayList<>();
    }

    public TagViewHolder createTagHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag, parent, false);
        TagViewHolder holder = new TagViewHolder(v);
        // The relay reads the adapter's listener when tapped, so that listener can be set or
        // changed after holders exist, but it must be set before the first tap.
        holder.setListener(new OnTagClickListener() {
            @Override
            public void onTagClick(View view, int position) {
                listener.onTagClick(view, position);
            }
        });
        return holder;
    }

    public ContentTag getItemAt(int position) {
        return items.get(position);
    }

    /**
     * A null list leaves the current tags in place; any other list, even an empty one, replaces
     * them.
     */
    public void setItems(ArrayList<ContentTag> tags) {
        if (tags != null) {
            items.clear();
            items.addAll(tags);
            notifyDataSetChanged();
        }
    }

    public void setListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    public void bindTag(TagViewHolder holder, int position) {
        if (items != null) {
            holder.urlText.setText(items.get(position).getTag());
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, int i) {
        bindTag((TagViewHolder) recyclerViewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createTagHolder(viewGroup, i);
    }

    /**
     * Being an inner, non-static class, each holder keeps a reference to its TagAdapter.
     */
    public class TagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView urlText;
        private OnTagClickListener listener;

        public TagViewHolder(View view) {
            super(view);
            urlText = (TextView) view.findViewById(R.id.tv_tag_url);
            view.setOnClickListener(this);
        }

        public void setListener(OnTagClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time through getAdapterPosition, so it reflects any
            // moves since the row was bound.
            listener.onTagClick(v, getAdapterPosition());
        }
    }

    public interface OnTagClickListener {
        void onTagClick(View view, int position);
    }
}
