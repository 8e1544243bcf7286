/*
 * Binds one content row to its views, choosing the layout treatment from the runtime type of the
 * inherited item. The constructor looks up the child views by id once, so each bind only sets
 * text, visibility and images on them. bind() sends the item to one per-type method, and each of
 * those loads its picture through ImageLoader with the inherited activity. Most branches set a
 * view both visible and gone, so a recycled holder does not keep labels from the row it showed
 * before. The live label text comes from the application context, which is held in a field.
 */
package com.melvolin.smarrt.ui.adapter2;

import android.content.Context;
import android.view.View;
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

/**
 * Holder Content
 */
public class ContentHolder extends BaseHolder  {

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

    private boolean loaded = false;
    /**
     * Taken from the Application singleton when the holder is built, and used only to read the
     * live label string.
     */
    private Context context = Application.getInstance().getApplicationContext();

    public ContentHolder(View itemView) {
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
        // Stays null when the inflated layout has no video panel, so code that uses it must allow
        // for null.
        if(itemView.findViewById(R.id.video_panel) != null) videoPanel = itemView.findViewById(R.id.video_panel);
    }

    /**
     * to have click
     */
    @Override
    public boolean isActionable() {
        // Every content row reports itself actionable, whatever its item type.
        return true;
    }

    /**
     * make view
     */
    public void bind() {

        // The first matching check wins, so a subtype must be tested before its supertype. A null
        // item or a type not listed here binds nothing, and the views keep what they showed
        // before.
        if(item instanceof QuestionSummary) {
            bindQuestionSummary((QuestionSummary)item);
        }else if(item instanceof NextQuestion) {
            bindNextQuestion((NextQuestion)item);
        } else if(item instanceof UploadMenu) {
            bindUploadMenu((UploadMenu)item);
        } else if(item instanceof MenuCard) {
            bindMenuCard((MenuCard)item);
        } else if(item instanceof Deeplink) {
            bindDeeplink((Deeplink)item);
        }else if(item instanceof ContentItem2){
            bindContentItem2((ContentItem2)item);
        }
    }

    private void bindQuestionSummary(QuestionSummary data) {
        titlePanel.setVisibility(View.VISIBLE);
        titleText.setText(data.getTitle());
        videoPlayIcon.setVisibility(View.GONE);
        //noinspection ConstantConditions
        photoView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The existing params are edited in place and requestLayout asks for a new pass. Without
        // that pass the new size would not take effect. Full width, wrap height and FIT_XY
        // together stretch the picture across the row.
        photoView.getLayoutParams().width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        photoView.getLayoutParams().height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        photoView.requestLayout();
        // The live label is hidden again when the show is not on now, so a reused row never keeps
        // a stale label.
        if(data.isOnScheduleNow()) {
            liveNowText.setText(context.getString(R.string.live_text));
            liveNowText.setVisibility(View.VISIBLE);
        } else {
            liveNowText.setVisibility(View.GONE);
        }
        if (data.getProgramSchedule() != null) {
            updateText.setText(data.getProgramSchedule());
            updateText.setVisibility(View.VISIBLE);
        }else {
            updateText.setVisibility(View.GONE);
        }
        // A null or empty description hides the text view rather than showing a blank line.
        if(data.getDescription() != null && !data.getDescription().isEmpty()) {
            descText.setText(data.getDescription());
            descText.setVisibility(View.VISIBLE);
        }else {
            descText.setVisibility(View.GONE);
        }
        String image = data.getImageLarge();
        ImageLoader.load(activity, image, photoView);
        if(data.getDescription() != null && !data.getDescription().isEmpty()) {
            descText.setText(data.getDescription());
            descText.setVisibility(View.VISIBLE);
        }
        if(data.getTitle() != null && !data.getTitle().isEmpty()) {
            titleText.setText(data.getTitle());
            titleText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Deeplink rows always show the title and the shadow, and always hide the live, update and
     * play views. The description is shown only when it has text.
     */
    private void bindDeeplink(Deeplink data){
        titleText.setText(data.getTitle());
        videoPlayIcon.setVisibility(View.GONE);
        liveNowText.setVisibility(View.GONE);
        updateText.setVisibility(View.GONE);
        shadow.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        if(data.getDescription() != null && !data.getDescription().isEmpty()) {
            descText.setText(data.getDescription());
            descText.setVisibility(View.VISIBLE);
        }
        // The large image name is passed to the loader as it is, with no null or empty check here.
        String image = data.getImageLarge();
        ImageLoader.load(activity, image, photoView);
    }

    /**
     * Upload menus use the small image, unlike the question rows, which use the large one.
     */
    private void bindUploadMenu(UploadMenu data) {
        titleText.setText(data.getTitle());
        titlePanel.setVisibility(View.VISIBLE);
        videoPlayIcon.setVisibility(View.GONE);
        if(data.isOnScheduleNow()) {
            liveNowText.setText(context.getString(R.string.live_text));
            liveNowText.setVisibility(View.VISIBLE);
        } else {
            liveNowText.setVisibility(View.GONE);
        }
        if (data.getProgramSchedule() != null) {
            updateText.setText(data.getProgramSchedule());
            updateText.setVisibility(View.VISIBLE);
        }else{
            updateText.setVisibility(View.GONE);
        }
        if(data.getDescription() != null && !data.getDescription().isEmpty()) {
            descText.setText(data.getDescription());
            descText.setVisibility(View.VISIBLE);
        }else {
            descText.setVisibility(View.GONE);
        }
        // The title view is hidden when the title is null or empty, even though the text was
        // already set above.
        if(data.getTitle() != null && !data.getTitle().isEmpty()) {
            titleText.setText(data.getTitle());
            titleText.setVisibility(View.VISIBLE);
        }else{
            titleText.setVisibility(View.GONE);
        }
        // An empty or null small image is not loaded, and the photo view is cleared instead.
        if(data.getImageSmall() != null && !data.getImageSmall().isEmpty()) {
            ImageLoader.load(activity, data.getImageSmall(), photoView);
        } else {
            photoView.setImageDrawable(null);
        }
    }

    private void bindMenuCard(MenuCard data){
        titleText.setText(data.getTitle());
        descText.setText(data.getDescription());
        // The panel, title, description and play icon are set only when the card has a next menu;
        // otherwise they are left as they were.
        if (data.getNextMenu() != null){
            titlePanel.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            liveNowText.setVisibility(View.GONE);
            descText.setVisibility(View.VISIBLE);
            videoPlayIcon.setVisibility(View.GONE);
        }
        String image = data.getImageMedium();
        // The medium image is the default. A template mode that matches ViewTypes.defaultType, in
        // any letter case, switches the row to the small image.
        if(data.getTemplateMode().equalsIgnoreCase(ViewTypes.defaultType)){
            image = data.getImageSmall();
        }
        ImageLoader.load(activity, image, photoView);
        // Update and live labels are hidden for every menu card, whichever branch ran above.
        updateText.setVisibility(View.GONE);
        liveNowText.setVisibility(View.GONE);
    }

    private void bindNextQuestion(NextQuestion data) {
        titlePanel.setVisibility(View.VISIBLE);
        titleText.setText(data.getTitle());
        videoPlayIcon.setVisibility(View.GONE);
        //noinspection ConstantConditions
        photoView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Same full-width sizing as bindQuestionSummary: edit the params in place, then request a new
        // layout.
        photoView.getLayoutParams().width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        photoView.getLayoutParams().height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        photoView.requestLayout();
        // Same live label rule as for question summaries, read through getOnScheduleNow here.
        if(data.getOnScheduleNow()) {
            liveNowText.setText(context.getString(R.string.live_text));
            liveNowText.setVisibility(View.VISIBLE);
        }else {
            liveNowText.setVisibility(View.GONE);
        }
        if (data.getProgramSchedule() != null) {
            updateText.setText(data.getProgramSchedule());
            updateText.setVisibility(View.VISIBLE);
        }else{
            updateText.setVisibility(View.GONE);
        }
        if(data.getDescription() != null && !data.getDescription().isEmpty()) {
            descText.setText(data.getDescription());
            descText.setVisibility(View.VISIBLE);
        }else {
            descText.setVisibility(View.GONE);
        }
        String image = data.getImageLarge();
        ImageLoader.load(activity, image, photoView);
        if(data.getDescription() != null && !data.getDescription().isEmpty()) {
            descText.setText(data.getDescription());
            descText.setVisibility(View.VISIBLE);
        }
        if(data.getTitle() != null && !data.getTitle().isEmpty()) {
            titleText.setText(data.getTitle());
            titleText.setVisibility(View.VISIBLE);
        }
    }

    private void bindContentItem2(ContentItem2 data){
        titlePanel.setVisibility(View.VISIBLE);
        titleText.setText(data.getTitle());
        videoPlayIcon.setVisibility(View.GONE);

        photoView.setScaleType(ImageView.ScaleType.FIT_XY);
        photoView.getLayoutParams().width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        photoView.getLayoutParams().height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        photoView.requestLayout();

        // This content type never shows the live label.
        liveNowText.setVisibility(View.GONE);

        // The created time is in seconds, and 0 means there is none. It is multiplied by 1000L to
        // get milliseconds for Date; for example, 60 gives 60,000 ms, which formatTimeAgo turns
        // into relative text. The long multiply keeps large second counts from overflowing int
        // arithmetic.
        if(data.getCreatedTimeUtc() != 0){
            String time = AppUtils.formatTimeAgo(new Date(data.getCreatedTimeUtc() * 1000L));
            updateText.setText(time);
            updateText.setVisibility(View.VISIBLE);
        }else {
            updateText.setVisibility(View.GONE);
        }

        if(data.getDescription() != null && !data.getDescription().isEmpty()){
            descText.setText(data.getDescription());
            descText.setVisibility(View.VISIBLE);
        }else {
            descText.setVisibility(View.GONE);
        }
        String image = data.getImageLarge();
        ImageLoader.load(activity, image, photoView);
    }
}
