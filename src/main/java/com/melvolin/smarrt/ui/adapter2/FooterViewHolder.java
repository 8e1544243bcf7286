/*
 * Wraps a footer row view with no binding or click handling of its own.
 */
package com.melvolin.smarrt.ui.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class FooterViewHolder extends RecyclerView.ViewHolder {
    public FooterViewHolder(View v) {
        super(v);
    }
}
