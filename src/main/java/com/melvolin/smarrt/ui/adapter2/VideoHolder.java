/*
 * Binds a ContentItem to a video card layout. bind() casts the item to ContentItem without a
 * check, so this holder must only be given ContentItem rows. It first hides the live, update,
 * play, shadow and description views and starts the image load, so every bind begins from the same
 * state. Only the thumbnailCenter template mode then shows the title and shadow, and branches on
 * content type. Streaming videos show duration, view count, age, promo badge and the live or
 * totals panel. Categories hide those extras, and other types show only the duration panel. Rows
 * in any other template mode show just the picture and hidden labels.
 */
package com.melvolin.smarrt.ui.adapter2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvolin.smarrt.R;
import com.melvolin.smarrt.ui.content.ContentItem;
import com.melvolin.smarrt.ui.content2.ContentType;
import com.melvolin.smarrt.ui.content2.ViewTypes;
import com.melvolin.smarrt.ui.widget.ImageLoader;
import com.melvolin.smarrt.util.AppUtils;

import java.util.Date;

public class VideoHolder extends BaseHolder{

    public ImageView photoView;
    public View titlePanel;
    public TextView titleText;
    public TextView descText;
    public TextView updateText;
    public TextView liveNowText;

    public ImageView videoPlayIcon;

    public View shadow;
    public View durationPanel;
    public View videoPanel;

    public TextView viewsText;
    public TextView durationText;
    public TextView promoText;

    public View totalPanel;

    public VideoHolder(View itemView) {
        super(itemView);

        photoView = (ImageView)itemView.findViewById(R.id.photo_iv);
        titlePanel = itemView.findViewById(R.id.panel_title);
        titleText = (TextView)itemView.findViewById(R.id.title_tx);
        descText = (TextView)itemView.findViewById(R.id.desc_tx);
        updateText = (TextView)itemView.findViewById(R.id.update_tx);
        liveNowText = (TextView)itemView.findViewById(R.id.live_now_tx);
        videoPlayIcon = (ImageView)itemView.findViewById(R.id.video_play_iv);
        shadow = itemView.findViewById(R.id.shadow);
        durationPanel = itemView.findViewById(R.id.play_duration_panel);
        // Left null when the inflated layout has no video panel.
        if(itemView.findViewById(R.id.video_panel) != null) videoPanel = itemView.findViewById(R.id.video_panel);

        viewsText = (TextView)itemView.findViewById(R.id.views_total_tx);
        durationText = (TextView)itemView.findViewById(R.id.duration_tx);
        totalPanel = itemView.findViewById(R.id.total_panel);

        promoText = (TextView) itemView.findViewById(R.id.promo_tx);
    }

    /**
     * to have click
     */
    @Override
    public boolean isActionable() {
        return true;
    }

    /**
     * make view
     */
    public void bind(){

        ContentItem data = (ContentItem)item;
        // This reset must come before the branches below. They turn on only the views that apply,
        // and without the reset a recycled card would keep labels from its previous item.
        liveNowText.setVisibility(View.GONE);
        updateText.setVisibility(View.GONE);
        videoPlayIcon.setVisibility(View.GONE);
        shadow.setVisibility(View.GONE);
        descText.setVisibility(View.GONE);
        titleText.setMaxLines(2);
        String image = data.getImageMedium();
        // A null image shows the bundled placeholder instead. An empty string still goes to the
        // loader.
        if(image != null){
            ImageLoader.load(activity, image, photoView);
        }else {
            photoView.setImageResource(R.drawable.placeholder900);
        }
        // The mode is compared ignoring case. Any mode other than thumbnailCenter skips all text
        // and badges.
        if(data.getTemplateMode().equalsIgnoreCase(ViewTypes.thumbnailCenter)) {
            titleText.setText(data.getTitle());
            titleText.setVisibility(View.VISIBLE);
            shadow.setVisibility(View.VISIBLE);
            if (data.getContentType() == ContentType.video_streaming) {
                durationPanel.setVisibility(View.VISIBLE);
                // Zero seconds counts as no duration and hides the text. The value is widened to
                // double for formatDuration.
                if (data.getDurationSeconds() != 0) {
                    String duration = AppUtils.formatDuration((double) data.getDurationSeconds());
                    durationText.setText(duration);
                    durationText.setVisibility(View.VISIBLE);
                } else {
                    durationText.setVisibility(View.GONE);
                }
                // The formatted count gets a plain " views" suffix.
                String views = AppUtils.formatCount(data.getViewCount()) + " views";
                viewsText.setText(views);
                // Seconds are converted to milliseconds as in ContentHolder. When the time is 0,
                // the update text stays hidden from the reset above.
                if (data.getCreatedTimeUtc() != 0) {
                    String update = AppUtils.formatTimeAgo(new Date(data.getCreatedTimeUtc() * 1000L));

                    updateText.setText(update);
                    updateText.setVisibility(View.VISIBLE);
                }

                if(data.isPromo()) {
                    promoText.setVisibility(View.VISIBLE);
                }else{
                    promoText.setVisibility(View.GONE);
                }
                // A video type of "live", in any letter case, shows the live label and hides the
                // duration and totals. This overrides the duration shown above.
                if ( data.getVideoType().equalsIgnoreCase("live") ) {
                    liveNowText.setVisibility(View.VISIBLE);
                    durationText.setVisibility(View.GONE);
                    totalPanel.setVisibility(View.GONE);
                }else{
                    liveNowText.setVisibility(View.GONE);
                    // Recomputed with the same zero test as above, because an earlier bind of this
                    // holder may have hidden it.
                    durationText.setVisibility(data.getDurationSeconds() != 0 ? View.VISIBLE : View.GONE);
                    totalPanel.setVisibility(View.VISIBLE);
                }

                viewsText.setVisibility(View.VISIBLE);

            } else if (data.getContentType() == ContentType.video_category) {
                promoText.setVisibility(View.GONE);
                durationText.setVisibility(View.GONE);
                totalPanel.setVisibility(View.GONE);
                durationPanel.setVisibility(View.GONE);
            }else{
                promoText.setVisibility(View.GONE);
                durationPanel.setVisibility(View.VISIBLE);
            }
        }
    }
}
