/*
 * Fills a list view with inbox rows. refresh copies the messages held by InboxRepository into a
 * local list and notifies the view, and getView binds one message per row, reusing inflated rows
 * through a view holder kept in each row's tag. The value of a message's getPosition decides which
 * extra parts of the row show: the thumbnail icon, the underlined action text and the separator.
 * Taps on the details text, the icon or the action text start InboxDetailsActivity,
 * WebviewActivity or an intent from ActivityNavigator, using the application context. Thumbnails
 * load through Glide into a callback that first checks the row still shows the same message.
 */
package com.melvolin.smarrt.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.service2.ActivityNavigator;
import com.melvolin.smarrt.service2.InboxRepository;
import com.melvolin.smarrt.ui.InboxDetailsActivity;
import com.melvolin.smarrt.ui.WebviewActivity;
import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.util.AppUtils;
import com.melvolin.smarrt.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class InboxAdapter extends BaseAdapter {
    private final static String TAG = "g";
    /**
     * Local copy of the inbox, replaced in full by refresh. Positions passed to getMessage,
     * getItem and getView index into it and must be below getCount.
     */
    private List<com.melvolin.smarrt.ui.content.ScheduleItem>
            items;
    private LayoutInflater inflater;
    private Context context = Application.getInstance().getApplicationContext();

    /**
     * Starts with an empty list, so getCount is 0 until refresh is called.
     */
    public InboxAdapter() {
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
    }

    public com.melvolin.smarrt.ui.content.ScheduleItem getMessage(int position) {
        return items.get(position);
    }

    /**
     * Clearing before adding means repeated calls replace the rows rather than append to them. An
     * empty repository list leaves zero rows, and the list view is told to redraw after the copy.
     */
    public void refresh() {
        items.clear();
        List<com.melvolin.smarrt.ui.content.ScheduleItem> inbox = InboxRepository.getInstance().getInbox();
        items.addAll(inbox);
        notifyDataSetChanged();
        Logger.debug(TAG, "inbox -- size: " + items.size());

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index, so it does not follow a message across a refresh that
        // reorders or removes items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final InboxViewHolder holder;
        // A recycled row carries the holder stored in its tag when it was first inflated. A new
        // row is inflated without attaching to the parent and gets a fresh holder.
        if (convertView != null) {
            holder = (InboxViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.inbox_item, parent, false);
            holder = new InboxViewHolder(convertView);
            convertView.setTag(holder);
        }

        final com.melvolin.smarrt.ui.content.ScheduleItem item = getMessage(position);
        // Recorded so the asynchronous thumbnail callbacks can tell whether this row has since
        // been rebound to another message.
        holder.boundItem = item;
        holder.title.setText(item.getTitle());
        holder.message.setText(item.getDescription());

        // If either format call throws, the error is printed and the rest of the row still binds.
        try {
            holder.date.setText(AppUtils.formatTimeAgo(item.getStartTime()));
            holder.time.setText(AppUtils.formatClockTime(item.getStartTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Listeners are set on every bind, so a click acts on the message now shown and not on the
        // one the recycled row held before.
        holder.details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = InboxDetailsActivity.createIntent(context, item);
                // The context belongs to the application, not to an Activity, and starting an
                // activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK. The same flag
                // is set before each start below.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            }
        });

        // the row layout depends on the message type
        if (item.getPosition() == 1) {
            // This branch and every other one set the visibility of icon, clickText and separator,
            // because a recycled row keeps whatever the previous message left. Any new branch must
            // do the same.
            holder.clickText.setVisibility(View.GONE);
            holder.separator.setVisibility(View.GONE);
            holder.icon.setVisibility(View.GONE);
        } else if (item.getPosition() == 4)
        {
            // Without a thumbnail URL the icon is hidden. With one, the placeholder is set at
            // once, so a recycled row never shows the previous message's image while the load
            // runs.
            if (item.getThumbnailUrl() != null) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(R.drawable.placeholder200);

                Glide.with(context).load(item.getThumbnailUrl())
                        .asBitmap()
                        .placeholder(R.drawable.placeholder200)
                        .error(R.drawable.placeholder200)
                        .into(new SimpleTarget<Bitmap>() {
                                  @Override
                                  public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                      // Glide may deliver after the row has been rebound. The
                                      // identity check drops a bitmap that belongs to an earlier
                                      // message.
                                      if (holder.boundItem == item) holder.icon.setImageBitmap(resource);
                                  }
                              }
                        );

                // Tapping the thumbnail opens its URL in WebviewActivity, titled with the message
                // title.
                holder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = WebviewActivity.createIntent(context, item.getTitle(), item.getThumbnailUrl());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
            } else holder.icon.setVisibility(View.GONE);

            holder.clickText.setVisibility(View.GONE);
            holder.separator.setVisibility(View.GONE);

        } else if (item.getPosition() == 5)
        {
            // Thumbnail handling is the same as in the branch above. This kind also shows the
            // action text, which opens the message's link rather than the thumbnail.
            if (item.getThumbnailUrl() != null) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(R.drawable.placeholder200);

                Glide.with(context).load(item.getThumbnailUrl())
                        .asBitmap()
                        .placeholder(R.drawable.placeholder200)
                        .error(R.drawable.placeholder200)
                        .into(new SimpleTarget<Bitmap>() {
                                  @Override
                                  public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                      if (holder.boundItem == item) holder.icon.setImageBitmap(resource);
                                  }
                              }
                        );

                holder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = WebviewActivity.createIntent(context, item.getTitle(), item.getThumbnailUrl());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
            } else holder.icon.setVisibility(View.GONE);

            //have link - url
            holder.clickText.setText(context.getString(R.string.open_url_text));
            holder.clickText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = WebviewActivity.createIntent(context, item.getTitle(), item.getLink());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
            holder.clickText.setVisibility(View.VISIBLE);
            holder.separator.setVisibility(View.VISIBLE);

        } else if (item.getPosition() == 6)
        {
            // Read once at bind time. The tap passes it with the title to ActivityNavigator to
            // build the intent.
            final ContentRequest request = item.getNavigation();

            holder.clickText.setText(context.getString(R.string.open_page_text));

            holder.clickText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = ActivityNavigator.getInstance().createMenuIntent(item.getTitle(), request, context);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });

            if (item.getThumbnailUrl() != null) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(R.drawable.placeholder200);

                Glide.with(context).load(item.getThumbnailUrl())
                        .asBitmap()
                        .placeholder(R.drawable.placeholder200)
                        .error(R.drawable.placeholder200)
                        .into(new SimpleTarget<Bitmap>() {
                                  @Override
                                  public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                      if (holder.boundItem == item) holder.icon.setImageBitmap(resource);
                                  }
                              }
                        );

                holder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = WebviewActivity.createIntent(context, item.getTitle(), item.getThumbnailUrl());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
            } else holder.icon.setVisibility(View.GONE);


            holder.clickText.setVisibility(View.VISIBLE);
            holder.separator.setVisibility(View.VISIBLE);
        } else if (item.getPosition() == 2)
        {
            // A null label falls back to the open-URL string. The tap opens the thumbnail URL, and
            // the icon stays hidden.
            holder.clickText.setText(item.getLabel() != null ? item.getLabel() : context.getString(R.string.open_url_text));
            holder.clickText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = WebviewActivity.createIntent(context, item.getTitle(), item.getThumbnailUrl());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
            holder.icon.setVisibility(View.GONE);
            holder.clickText.setVisibility(View.VISIBLE);
            holder.separator.setVisibility(View.VISIBLE);
        } else if (item.getPosition() == 3)
        {
            // Same as the branch above, but always with the open-URL string.
            holder.clickText.setText(context.getString(R.string.open_url_text));
            holder.clickText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = WebviewActivity.createIntent(context, item.getTitle(), item.getThumbnailUrl());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
            holder.icon.setVisibility(View.GONE);
            holder.clickText.setVisibility(View.VISIBLE);
            holder.separator.setVisibility(View.VISIBLE);
        } else {
            // Any other value shows only the title, the text and the time, with no extras.
            holder.icon.setVisibility(View.GONE);
            holder.clickText.setVisibility(View.GONE);
            holder.separator.setVisibility(View.GONE);
        }

        // Shown for every kind, so no branch needs to restore it.
        holder.details.setVisibility(View.VISIBLE);

        return convertView;
    }


    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     * boundItem is the message last bound to the row.
     */
    private class InboxViewHolder {
        TextView title;
        TextView message;
        TextView date;
        TextView time;
        TextView details;
        TextView separator;
        TextView clickText;
        ImageView icon;
        ImageView detailsIcon;
        com.melvolin.smarrt.ui.content.ScheduleItem boundItem;

        public InboxViewHolder(View v) {
            this.title = (TextView) v.findViewById(R.id.title_tx);
            this.message = (TextView) v.findViewById(R.id.message_tx);
            this.date = (TextView) v.findViewById(R.id.date_tx);
            this.time = (TextView) v.findViewById(R.id.time_tx);
            this.details = (TextView) v.findViewById(R.id.details_tx);
            this.separator = (TextView) v.findViewById(R.id.separator);
            this.clickText = (TextView) v.findViewById(R.id.click_tx);
            this.icon = (ImageView) v.findViewById(R.id.icon_iv);
            this.detailsIcon = (ImageView) v.findViewById(R.id.icon_details);

            // The underline is added once here rather than on every bind, because the paint flags
            // stay on the view when it is recycled.
            clickText.setPaintFlags(clickText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            details.setPaintFlags(details.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
    }

}
