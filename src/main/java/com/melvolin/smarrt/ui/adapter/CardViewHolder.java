/*
 * Holds direct references to the subviews of one card row, found once when the row is created, so
 * CardAdapter can show, hide and fill them on every bind without searching the view tree again.
 */
package com.melvolin.smarrt.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvolin.smarrt.R;

/** Card ViewHolder
 */

public class CardViewHolder
        extends RecyclerView.ViewHolder
{
    public LinearLayout cardView;
    public ImageView photoImage;
    public TextView promoText;
    public LinearLayout durationPanel;
    public TextView playIcon;
    public TextView durationText;
    public TextView titleText;
    public TextView descriptionText;
    public LinearLayout subTitlePanel;
    public TextView liveNowText;
    public LinearLayout viewsTotalPanel;
    public TextView viewsTotalText;
    public TextView separator;
    public TextView updateText;

    /**
     * Looks up each id in the given row view; an id absent from the inflated layout leaves its
     * field null, and a widget of another type makes the cast throw ClassCastException.
     */
    public CardViewHolder(View view) {
        super(view);
        cardView = (LinearLayout) view.findViewById(R.id.card_view);
        photoImage = (ImageView) view.findViewById(R.id.photo_iv);
        promoText = (TextView) view.findViewById(R.id.promo_tx);
        durationPanel = (LinearLayout) view.findViewById(R.id.duration_panel);
        playIcon = (TextView) view.findViewById(R.id.play_icon);
        durationText = (TextView) view.findViewById(R.id.duration_tx);
        titleText = (TextView) view.findViewById(R.id.title_tx);
        descriptionText = (TextView) view.findViewById(R.id.desc_tx);
        subTitlePanel = (LinearLayout) view.findViewById(R.id.sub_title_panel);
        liveNowText = (TextView) view.findViewById(R.id.live_now_tx);
        viewsTotalPanel = (LinearLayout) view.findViewById(R.id.views_total_panel);
        viewsTotalText = (TextView) view.findViewById(R.id.views_total_tx);
        separator = (TextView) view.findViewById(R.id.separator);
        updateText = (TextView) view.findViewById(R.id.update_tx);
    }
}
