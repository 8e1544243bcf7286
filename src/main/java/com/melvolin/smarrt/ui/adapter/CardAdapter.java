/*
 * Binds a list of content items into RecyclerView card rows, inflating each row from one of two
 * card layouts chosen at construction and filling it according to the item's concrete type.
 * setItems replaces the whole list and triggers a full refresh, after which RecyclerView calls
 * onCreateViewHolder and onBindViewHolder, which hand off to createCardView and bindCard. Images
 * load asynchronously, and the requested URL is kept as the image view's tag so a result for a
 * reused row can be dropped. Tapping a card passes the bound item and the host activity to
 * ActivityNavigator.
 */
package com.melvolin.smarrt.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.b.a.g_2;
import com.b.a.h.a.c_2;
import com.b.a.h.b.g;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.service2.ActivityNavigator;
import com.melvolin.smarrt.ui.content.ContentItem;
import com.melvolin.smarrt.ui.content.Deeplink;
import com.melvolin.smarrt.ui.content.Item;
import com.melvolin.smarrt.ui.content.MenuCard;
import com.melvolin.smarrt.ui.content.NextQuestion;
import com.melvolin.smarrt.ui.content.QuestionSummary;
import com.melvolin.smarrt.ui.content.UploadMenu;
import com.melvolin.smarrt.ui.content2.ContentType;
import com.melvolin.smarrt.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Card Adapter
 * This class use to display cards item to RecyclerView
 */

public class CardAdapter
        extends RecyclerView.Adapter
{
    /**
     * Application context taken from the activity, used for string lookup and image loading; the
     * activity itself is kept separately for navigation and colour resources.
     */
    private Context context;
    private Activity activity;
    /**
     * The adapter's own list: setItems copies elements into it, so later changes to the caller's
     * list do not reach the rows until setItems is called again.
     */
    private List<Item> items = new ArrayList<>();
    /**
     * Layout selector where 2 inflates card_grid_full and 1 inflates card_grid_side; the
     * constructor always overwrites this default.
     */
    private int viewType = 2;

    public CardAdapter(Activity activity, int viewType) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.viewType = viewType;
    }

    /**
     * The viewType argument is not consulted; the layout comes from the adapter-wide value, so
     * every row gets the same layout.
     */
    public CardViewHolder createCardView(ViewGroup parent, int viewType) {
        View view = null;
        if (this.viewType == 2) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_grid_full, parent, false);
        } else if (this.viewType == 1) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_grid_side, parent, false);
        }
        return new CardViewHolder(view);
    }

    /**
     * Starts from an empty title and no image URL, so an item of none of the listed types shows a
     * blank title and the placeholder image. Branches are tried in order and the first matching
     * instanceof wins. Everything runs in one try block: an exception, such as a position past the
     * end of items, is printed and the rest of the bind is skipped, leaving the holder with
     * whatever it showed before.
     */
    public void bindCard(final CardViewHolder holder, int position) {
        String imageUrl = null;
        String title = "";
        final Item item;
        try {
            item = items.get(position);
            if (item instanceof ContentItem) {
                final ContentItem contentItem = (ContentItem) item;
                title = contentItem.getTitle();
                imageUrl = contentItem.getImageMedium();
                // Streaming videos show the duration panel; an on-air item hides duration, view
                // count and age, while a recorded one fills all three and hides the live label.
                if (contentItem.getContentType() == ContentType.video_streaming) {
                    holder.durationPanel.setVisibility(View.VISIBLE);
                    if (contentItem.isOnAir()) {
                        holder.durationText.setVisibility(View.GONE);
                        holder.viewsTotalPanel.setVisibility(View.GONE);
                        holder.updateText.setVisibility(View.GONE);
                    }
                    else {
                        String durationFormatted = AppUtils.formatDuration(contentItem.getDurationSeconds());
                        String total = AppUtils.formatCount(contentItem.getViewCount());
                        holder.viewsTotalText.setText(total + " views");
                        holder.durationText.setText(durationFormatted);
                        holder.liveNowText.setVisibility(View.GONE);
                        holder.durationText.setVisibility(View.VISIBLE);
                        holder.viewsTotalPanel.setVisibility(View.VISIBLE);

                        // A creation time of 0 means none is known, so the age line is left
                        // untouched; the stored value is in seconds and Date takes milliseconds,
                        // so 60 becomes 60000.
                        if (contentItem.getCreatedTimeUtc() != 0L) {
                            Date date = new Date(contentItem.getCreatedTimeUtc() * 1000L);
                            String updateTime = AppUtils.formatTimeAgo(date);
                            holder.updateText.setText(updateTime);
                            holder.updateText.setVisibility(View.VISIBLE);
                        }
                    }

                    // The promo badge is set in both directions because RecyclerView may hand over
                    // a holder that last showed another row.
                    if (!contentItem.isPromo()) {
                        holder.promoText.setVisibility(View.GONE);
                    }
                    else {
                        holder.promoText.setVisibility(View.VISIBLE);
                    }
                }
                else if (contentItem.getContentType() == ContentType.video_category) {
                    // Category cards have no duration or subtitle; the description is shown only
                    // when the item has one and hidden otherwise.
                    holder.durationPanel.setVisibility(View.GONE);
                    holder.subTitlePanel.setVisibility(View.GONE);
                    if (contentItem.getDescription() != null) {
                        holder.descriptionText.setText(contentItem.getDescription());
                        holder.descriptionText.setVisibility(View.VISIBLE);
                    }
                    else {
                        holder.descriptionText.setVisibility(View.GONE);
                    }
                }
                else {
                    holder.subTitlePanel.setVisibility(View.GONE);
                }
            }
            else if (item instanceof QuestionSummary) {
                // Question summaries never show a view count; the live badge carries the localized
                // live text only while the item is on schedule now, and a non-null schedule string
                // is shown in the red button colour.
                QuestionSummary summary = (QuestionSummary) item;
                title = summary.getTitle();
                imageUrl = summary.getImageMedium();

                holder.viewsTotalPanel.setVisibility(View.GONE);
                if (!summary.isOnScheduleNow()) {
                    holder.liveNowText.setVisibility(View.GONE);
                }
                else {
                    holder.liveNowText.setText(context.getString(R.string.live_text));
                    holder.liveNowText.setVisibility(View.VISIBLE);
                }

                if (summary.getProgramSchedule() == null) {
                    holder.updateText.setVisibility(View.GONE);
                }
                else {
                    holder.updateText.setTextColor(this.activity.getResources().getColor(R.color.tvone_red_btn_dark));
                    holder.updateText.setText(summary.getProgramSchedule());
                }
            }
            else if (item instanceof NextQuestion) {
                // Same display rules as the question summary branch, read through the NextQuestion
                // getters.
                NextQuestion nextQuestion = (NextQuestion) item;
                title = nextQuestion.getTitle();
                imageUrl = nextQuestion.getImageMedium();

                holder.viewsTotalPanel.setVisibility(View.GONE);
                if (!nextQuestion.getOnScheduleNow()) {
                    holder.liveNowText.setVisibility(View.GONE);
                }
                else {
                    holder.liveNowText.setText(context.getString(R.string.live_text));
                    holder.liveNowText.setVisibility(View.VISIBLE);
                }

                if (nextQuestion.getProgramSchedule() == null) {
                    holder.updateText.setVisibility(View.GONE);
                }
                else {
                    holder.updateText.setTextColor(this.activity.getResources().getColor(R.color.tvone_red_btn_dark));
                    holder.updateText.setText(nextQuestion.getProgramSchedule());
                }
            }
            else if (item instanceof UploadMenu) {
                // Same display rules again, read through the UploadMenu getters.
                UploadMenu uploadMenu = (UploadMenu) item;
                title = uploadMenu.getTitle();
                imageUrl = uploadMenu.getImageMedium();

                holder.viewsTotalPanel.setVisibility(View.GONE);
                if (!uploadMenu.isOnScheduleNow()) {
                    holder.liveNowText.setVisibility(View.GONE);
                }
                else {
                    holder.liveNowText.setText(context.getString(R.string.live_text));
                    holder.liveNowText.setVisibility(View.VISIBLE);
                }

                if (uploadMenu.getProgramSchedule() == null) {
                    holder.updateText.setVisibility(View.GONE);
                }
                else {
                    holder.updateText.setTextColor(this.activity.getResources().getColor(R.color.tvone_red_btn_dark));
                    holder.updateText.setText(uploadMenu.getProgramSchedule());
                }
            }
            else if (item instanceof MenuCard) {
                // Menu cards and deeplinks show their description only when present and always
                // hide the subtitle panel.
                MenuCard card = (MenuCard) item;
                title = card.getTitle();
                imageUrl = card.getImageMedium();
                if (card.getDescription() != null) {
                    holder.descriptionText.setText(card.getDescription());
                    holder.descriptionText.setVisibility(View.VISIBLE);
                }
                else {
                    holder.descriptionText.setVisibility(View.GONE);
                }
                holder.subTitlePanel.setVisibility(View.GONE);
            }
            else if (item instanceof Deeplink) {
                final Deeplink deeplink = (Deeplink) item;
                title = deeplink.getTitle();
                imageUrl = deeplink.getImageMedium();

                if (deeplink.getDescription() != null) {
                    holder.descriptionText.setText(deeplink.getDescription());
                    holder.descriptionText.setVisibility(View.VISIBLE);
                }
                else {
                    holder.descriptionText.setVisibility(View.GONE);
                }

                holder.subTitlePanel.setVisibility(View.GONE);
            }


            holder.titleText.setText(title);
            // The tag records which URL this row now wants, and the load callback compares against
            // it; a null or empty URL sets a tag that no non-empty requested URL equals, so a late
            // bitmap from an earlier bind of this holder is discarded.
            holder.photoImage.setTag(imageUrl);
            if (imageUrl != null && !imageUrl.isEmpty()) {
                // Copied into a final local because imageUrl is reassigned above and the anonymous
                // callback can only capture a final value.
                final String requestedUrl = imageUrl;
                g_2
                        .b(context)
                        .a(imageUrl)
                        .j()
                        .b(R.drawable.placeholder200)
                        .a(R.drawable.placeholder200)
                        .a(new g<Bitmap>() {
                            // The bitmap delivered here is set on the holder's image view only
                            // while the holder still shows the requested URL.
                            @Override
                            public void a(Bitmap bitmap, c_2<? super Bitmap> transition) {
                                if (requestedUrl.equals(holder.photoImage.getTag())) {
                                    holder.photoImage.setImageBitmap(bitmap);
                                }
                            }
                        });
            }
            else {
                // Without a URL the placeholder is set directly and no load is started.
                holder.photoImage.setImageResource(R.drawable.placeholder200);
            }

            // The listener captures the item of this bind, so a tap opens what the row shows now;
            // each rebind replaces the listener.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.getInstance().openItem(activity, item);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null list is ignored and the current cards remain; otherwise the contents are replaced and
     * every row is redrawn, since no finer change notification is sent.
     */
    public void setItems(List<Item> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Counts the internal list, which starts empty, so this is zero until setItems supplies
        // data.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns CardViewHolder instances.
        bindCard((CardViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardView(parent, viewType);
    }

}
