/*
 * Binds one of several content item types into a shared card layout of image, title, description,
 * live label and time line. Activity and item must be set through BaseHolder before bindItem is
 * called, since the binders read the item field and load images with the activity. bindItem picks
 * a binder by the item's runtime type. Each binder sets text and visibility for the views it
 * handles, then picks an image URL from the item's template mode and loads it through ImageLoader
 * into the photo. Because holders are reused across rows, a view that a binder does not touch
 * keeps the state of the previous bind.
 */
package com.melvolin.smarrt.ui.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.ui.content.ContentItem2;
import com.melvolin.smarrt.ui.content.Deeplink;
import com.melvolin.smarrt.ui.content.MenuCard;
import com.melvolin.smarrt.ui.content.NextQuestion;
import com.melvolin.smarrt.ui.content.QuestionSummary;
import com.melvolin.smarrt.ui.content.UploadMenu;
import com.melvolin.smarrt.ui.content2.ViewTypes;
import com.melvolin.smarrt.ui.widget.ImageLoader;
import com.melvolin.smarrt.util.AppUtils;

import java.util.Date;

public class DefaultViewHolder extends BaseHolder {
    private boolean loaded = false;
    /**
     * Application context, taken once per holder and used only to read the live label string.
     */
    private Context context = Application.getInstance().getApplicationContext();

    public ImageView photo;

    public View titlePanel;
    public TextView titleText;
    public TextView descriptionText;
    public TextView updateText;
    public TextView liveNowText;

    public View shadow;

    public View playDurationPanel;
    public View videoPanel;

    public View totalPanel;
    public TextView viewsTotalText;
    public View separator;



    /**
     * Finds every view once per holder; video_panel is optional in the layout and stays null when
     * absent.
     */
    public DefaultViewHolder(View v) {
        super(v);

        photo = (ImageView) v.findViewById(R.id.photo_iv);

        titlePanel = v.findViewById(R.id.panel_title);
        titleText = (TextView) v.findViewById(R.id.title_tx);
        descriptionText = (TextView) v.findViewById(R.id.desc_tx);
        updateText = (TextView) v.findViewById(R.id.update_tx);
        liveNowText = (TextView) v.findViewById(R.id.live_now_tx);

        shadow = v.findViewById(R.id.shadow);

        playDurationPanel = v.findViewById(R.id.play_duration_panel);
        if (v.findViewById(R.id.video_panel) != null) {
            videoPanel = v.findViewById(R.id.video_panel);
        }

        totalPanel = v.findViewById(R.id.total_panel);
        viewsTotalText = (TextView) v.findViewById(R.id.views_total_tx);
        separator = v.findViewById(R.id.separator);
        // Hides the view count, separator and total panel up front; the binders that have time
        // info show totalPanel again when they have a value.
        viewsTotalText.setVisibility(View.GONE);
        separator.setVisibility(View.GONE);
        totalPanel.setVisibility(View.GONE);

    }

    /**
     * Always true, so a click on any such row opens its item.
     */
    @Override
    public boolean isActionable() {
        return true;
    }

    /**
     * Fills a full-width card with the live label from isOnScheduleNow, the schedule text and an
     * optional description. It uses the large image, or the small one in the default template
     * mode.
     */
    private void bindQuestionSummary(QuestionSummary item){
        // Title Text
        titlePanel.setVisibility(View.VISIBLE);
        titleText.setText(item.getTitle());

        // FitWidth
        photo.setScaleType(ImageView.ScaleType.FIT_XY);
        // Width fills the parent and height follows the content, with FIT_XY stretching the image
        // to that box; requestLayout applies the changed params.
        photo.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        photo.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        photo.requestLayout();

        // Is it live?
        if(item.isOnScheduleNow()){
            // Each text view is set to both shown and hidden here because a reused holder may
            // still show the last item's label.
            liveNowText.setText(context.getString(R.string.live_text));
            liveNowText.setVisibility(View.VISIBLE);
        } else {
            liveNowText.setVisibility(View.GONE);
        }

        // updateText
        if (item.getProgramSchedule() != null) {
            // A non-null schedule, even an empty one, shows the time line and totalPanel; null
            // hides both.
            updateText.setText(item.getProgramSchedule());

            totalPanel.setVisibility(View.VISIBLE);
            updateText.setVisibility(View.VISIBLE);
        } else {

            totalPanel.setVisibility(View.GONE);
            updateText.setVisibility(View.GONE);
        }

        if (item.getDescription() != null && !item.getDescription().isEmpty()) {
            descriptionText.setText(item.getDescription());
            descriptionText.setVisibility(View.VISIBLE);
        } else {
            descriptionText.setVisibility(View.GONE);
        }

        String imageUrl = item.getImageLarge();
        // Comparison ignores case; any template mode other than ViewTypes.defaultType keeps the
        // large image.
        if (item.getTemplateMode().equalsIgnoreCase(ViewTypes.defaultType)) {
            imageUrl = item.getImageSmall();
        }

        ImageLoader.displayFit(activity, imageUrl, photo);
    }

    /**
     * Shows the title and shadow over the large image and hides the other texts; titlePanel and
     * the photo's scale settings stay as the last bind set them.
     */
    private void bindDeeplink(Deeplink item){
        titleText.setText(item.getTitle());

        liveNowText.setVisibility(View.GONE);
        updateText.setVisibility(View.GONE);
        shadow.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);

        descriptionText.setVisibility(View.GONE);
        ImageLoader.displayFit(activity, item.getImageLarge(), photo);
    }

    /**
     * Works like bindQuestionSummary but without the photo resizing, and it only uses the small
     * image.
     */
    private void bindUploadMenu(UploadMenu item){
        // Title text
        titleText.setText(item.getTitle());
        titlePanel.setVisibility(View.VISIBLE);

        // Is it live?
        if(item.isOnScheduleNow()){
            liveNowText.setText(context.getString(R.string.live_text));
            liveNowText.setVisibility(View.VISIBLE);
        } else {
            liveNowText.setVisibility(View.GONE);
        }

        // Time info
        if (item.getProgramSchedule() != null) {
            updateText.setText(item.getProgramSchedule());

            totalPanel.setVisibility(View.VISIBLE);
            updateText.setVisibility(View.VISIBLE);
        } else {

            totalPanel.setVisibility(View.GONE);
            updateText.setVisibility(View.GONE);
        }

        if (item.getDescription() != null && !item.getDescription().isEmpty()) {
            descriptionText.setText(item.getDescription());
            descriptionText.setVisibility(View.VISIBLE);
        } else {
            descriptionText.setVisibility(View.GONE);
        }

        // Title text is set a second time here; a null or empty title hides titleText while
        // titlePanel stays visible.
        if (item.getTitle() != null && !item.getTitle().isEmpty()) {
            titleText.setText(item.getTitle());
            titleText.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.GONE);
        }

        // A null or empty URL skips loading, so the photo keeps whatever image it last showed.
        if (item.getImageSmall() != null) {
            if (!item.getImageSmall().isEmpty()) {
                ImageLoader.displayFit(activity, item.getImageSmall(), photo);
            }
        }
    }

    /**
     * Text is always set, but the title panel, title and description are only made visible when
     * getNextMenu is non-null; otherwise their visibility stays as before. The image is the medium
     * one, or the small one in the default template mode.
     */
    private void bindMenuCard(MenuCard item){
        // title
        descriptionText.setText(item.getDescription());
        titleText.setText(item.getTitle());

        if (item.getNextMenu() != null) {
            titlePanel.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            descriptionText.setVisibility(View.VISIBLE);
        }

        String imageUrl = item.getImageMedium();
        if (item.getTemplateMode().equalsIgnoreCase(ViewTypes.defaultType)) {
            imageUrl = item.getImageSmall();
        }

        ImageLoader.displayFit(activity, imageUrl, photo);

        updateText.setVisibility(View.GONE);
        liveNowText.setVisibility(View.GONE);
    }

    /**
     * Fills a NextQuestion card, the same way as bindQuestionSummary.
     */
    private void bindNextQuestion(NextQuestion item){
        // Title
        titlePanel.setVisibility(View.VISIBLE);
        titleText.setText(item.getTitle());

        // FitWidth
        photo.setScaleType(ImageView.ScaleType.FIT_XY);
        photo.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        photo.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        photo.requestLayout();

        // Is it live?
        if(item.getOnScheduleNow()) {
            liveNowText.setText(context.getString(R.string.live_text));
            liveNowText.setVisibility(View.VISIBLE);
        } else {
            liveNowText.setVisibility(View.GONE);
        }

        //Update Text
        if (item.getProgramSchedule() != null) {
            updateText.setText(item.getProgramSchedule());

            totalPanel.setVisibility(View.VISIBLE);
            updateText.setVisibility(View.VISIBLE);
        } else {

            totalPanel.setVisibility(View.GONE);
            updateText.setVisibility(View.GONE);
        }

        if (item.getDescription() != null && !item.getDescription().isEmpty()) {
            descriptionText.setText(item.getDescription());
            descriptionText.setVisibility(View.VISIBLE);
        } else {
            descriptionText.setVisibility(View.GONE);
        }

        String imageUrl = item.getImageLarge();
        if (item.getTemplateMode().equalsIgnoreCase(ViewTypes.defaultType)) {
            imageUrl = item.getImageSmall();
        }

        ImageLoader.displayFit(activity, imageUrl, photo);
    }

    /**
     * Card for ContentItem2 with no live label, a relative time from the creation time and an
     * optional description. It uses the large image, or the medium one in the default template
     * mode.
     */
    private void bindContentItem2(ContentItem2 item){
        // Title
        titlePanel.setVisibility(View.VISIBLE);
        titleText.setText(item.getTitle());

        photo.setScaleType(ImageView.ScaleType.FIT_XY);
        photo.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        photo.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        photo.requestLayout();

        liveNowText.setVisibility(View.GONE);
        // Time
        if (item.getCreatedTimeUtc() != 0) {
            // Creation time is taken as seconds since the epoch and scaled to the milliseconds
            // Date expects, so 90 becomes 90000 ms; 0 means no time and hides the line.
            Date reducedDate = new Date(item.getCreatedTimeUtc() * 1000);

            String timeAgo = AppUtils.formatTimeAgo(reducedDate);
            updateText.setText(timeAgo);
            totalPanel.setVisibility(View.VISIBLE);
            updateText.setVisibility(View.VISIBLE);
        } else {
            totalPanel.setVisibility(View.GONE);
            updateText.setVisibility(View.GONE);
        }

        // Description
        if (item.getDescription() != null && !item.getDescription().isEmpty()) {
            descriptionText.setText(item.getDescription());
            descriptionText.setVisibility(View.VISIBLE);
        } else {
            descriptionText.setVisibility(View.GONE);
        }

        String imageUrl = item.getImageLarge();
        if (item.getTemplateMode().equalsIgnoreCase(ViewTypes.defaultType)) {
            imageUrl = item.getImageMedium();
        }

        ImageLoader.displayFit(activity, imageUrl, photo);
    }

    /**
     * Dispatches on the runtime type of item and the first match wins, so if one of these types
     * extends another, the narrower check must stay ahead of it. A null item, or one of any other
     * type, leaves every view untouched.
     */
    public void bindItem(){
        if (item instanceof QuestionSummary){
            bindQuestionSummary((QuestionSummary) item);
        } else if (item instanceof NextQuestion){
            bindNextQuestion((NextQuestion) item);
        } else if (item instanceof UploadMenu){
            bindUploadMenu((UploadMenu) item);
        } else if (item instanceof MenuCard){
            bindMenuCard((MenuCard) item);
        } else if (item instanceof Deeplink){
            bindDeeplink((Deeplink) item);
        } else if (item instanceof ContentItem2){
            bindContentItem2((ContentItem2) item);
        }
    }
}
