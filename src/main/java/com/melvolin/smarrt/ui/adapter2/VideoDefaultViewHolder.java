/*
 * Binds a ContentItem into a video card. bind first hides the optional texts, play icon and shadow
 * and resets the title to two lines, so a reused holder starts from a known state. It then loads
 * the medium image or a placeholder. Only in the default template mode does it go on to fill
 * duration, view count, promo tag, description, title, relative time and live label.
 */
package com.melvolin.smarrt.ui.adapter2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvolin.smarrt.R;
import com.melvolin.smarrt.ui.MultiTabActivity;
import com.melvolin.smarrt.ui.content.ContentItem;
import com.melvolin.smarrt.ui.content2.ContentType;
import com.melvolin.smarrt.ui.content2.ViewTypes;
import com.melvolin.smarrt.ui.widget.ImageLoader;
import com.melvolin.smarrt.util.AppUtils;

import java.util.Date;

public class VideoDefaultViewHolder extends BaseHolder {
    public ImageView photo;

    public View titlePanel;
    public TextView titleText;
    public TextView descriptionText;
    public TextView updateText;
    public TextView liveNowText;
    public ImageView videoPlayIcon;

    public View shadow;

    public View totalPanel;
    public TextView viewsTotalText;
    public TextView durationText;

    public TextView promoText;

    public VideoDefaultViewHolder(View v) {
        super(v);

        photo = (ImageView) v.findViewById(R.id.photo_iv);

        titlePanel = v.findViewById(R.id.panel_title);
        titleText = (TextView) v.findViewById(R.id.title_tx);
        descriptionText = (TextView) v.findViewById(R.id.desc_tx);
        updateText = (TextView) v.findViewById(R.id.update_tx);
        liveNowText = (TextView) v.findViewById(R.id.live_now_tx);
        videoPlayIcon = (ImageView) v.findViewById(R.id.video_play_iv);

        shadow = v.findViewById(R.id.shadow);

        viewsTotalText = (TextView) v.findViewById(R.id.views_total_tx);
        durationText = (TextView) v.findViewById(R.id.duration_tx);
        totalPanel = v.findViewById(R.id.total_panel);

        promoText = (TextView) v.findViewById(R.id.promo_tx);
    }

    @Override
    public boolean isActionable() {
        return true;
    }

    /**
     * Outside the default template mode only the reset and the image are applied; title text,
     * promo tag and view count keep their last values.
     */
    public void bind(ContentItem item) {
        liveNowText.setVisibility(View.GONE);
        updateText.setVisibility(View.GONE);
        videoPlayIcon.setVisibility(View.GONE);
        shadow.setVisibility(View.GONE);
        descriptionText.setVisibility(View.GONE);
        // Two lines by default; streaming items raise it to four below.
        titleText.setMaxLines(2);

        // Time to set an image
        String imageUrl = item.getImageMedium();

        // Override an image if needed
        if (item.getTemplateMode().equalsIgnoreCase(ViewTypes.defaultType)) {
            imageUrl = item.getImageMedium();
        }

        // A null URL shows the bundled placeholder instead of leaving the last row's image.
        if (imageUrl != null) {
            ImageLoader.display(activity, imageUrl, photo);
        } else {
            photo.setImageResource(R.drawable.placeholder200);
        }

        // Bind
        if (item.getTemplateMode().equalsIgnoreCase(ViewTypes.defaultType)) {
            // Video body
            if (item.getContentType() == ContentType.video_streaming) {
                // Streaming items get a duration and a view line made of the formatted count plus
                // the word views.
                String formattedDuration = AppUtils.formatDuration(item.getDurationSeconds());

                viewsTotalText.setText(AppUtils.formatCount(item.getViewCount()) + " views");
                durationText.setText(formattedDuration);
                durationText.setVisibility(View.VISIBLE);
                viewsTotalText.setVisibility(View.VISIBLE);
                totalPanel.setVisibility(View.VISIBLE);

                // A live video hides the duration and the whole total panel, though the view count
                // text has already been set.
                if (item.getVideoType().equalsIgnoreCase("live")) {
                    durationText.setVisibility(View.GONE);
                    totalPanel.setVisibility(View.GONE);
                }

                if (item.isPromo()) {
                    promoText.setVisibility(View.VISIBLE);
                } else {
                    promoText.setVisibility(View.GONE);
                }

                titleText.setMaxLines(4);
            } else { // Not video streaming
                promoText.setVisibility(View.GONE);
                durationText.setVisibility(View.GONE);
                viewsTotalText.setVisibility(View.GONE);
                totalPanel.setVisibility(View.GONE);
            }

            // The description shows only when non-empty; it was hidden at the top of bind, so no
            // else branch is needed.
            if (item.getDescription() != null) {
                if (!item.getDescription().isEmpty()) {
                    descriptionText.setText(item.getDescription());
                    descriptionText.setVisibility(View.VISIBLE);
                }
            }

            titleText.setText(item.getTitle());
            titleText.setVisibility(View.VISIBLE);

            shadow.setVisibility(View.VISIBLE);

            // Creation time in seconds is scaled to milliseconds for Date, so 120 becomes 120000;
            // 0 leaves the time line hidden.
            if (item.getCreatedTimeUtc() != 0) {
                Date reducedDate = new Date(item.getCreatedTimeUtc() * 1000);

                String timeAgo = AppUtils.formatTimeAgo(reducedDate);
                updateText.setText(timeAgo);
                updateText.setVisibility(View.VISIBLE);
            }

            // Any letter case of live shows the live label; a null or any other video type hides
            // it.
            if (item.getVideoType() != null && item.getVideoType().equalsIgnoreCase("live")) {
                liveNowText.setVisibility(View.VISIBLE);
            } else {
                liveNowText.setVisibility(View.GONE);
            }

            // Inside MultiTabActivity the description is hidden even when it was just filled.
            if (activity instanceof MultiTabActivity) {
                descriptionText.setVisibility(View.GONE);
            }
        }
    }
}
