/*
 * Supplies the pages of an auto-scrolling carousel to a ViewPager and keeps a row of indicator
 * dots in step with the current page. setItems copies the items, rebuilds one dot per item in the
 * given container and notifies the pager. instantiateItem then inflates a fresh page for a
 * position and fills it by the item's concrete type, and setPrimaryItem highlights the matching
 * dot. Each page handles its own touches: a press pauses the host's auto-scroll through
 * CarouselListener and starts a tick timer, and release or cancel resumes it, with a short press
 * also opening the item.
 */
package com.melvolin.smarrt.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvolin.smarrt.Application;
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
import com.melvolin.smarrt.ui.widget.ImageLoader;
import com.melvolin.smarrt.util.AppUtils;
import com.melvolin.smarrt.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * ViewPager Adapter
 */

public class CarouselPagerAdapter
        extends PagerAdapter
{
    private final static String TAG = "c";
    private Activity activity;
    private Context context;
    private List<Item> items = new ArrayList<>();
    private ViewGroup dotsContainer;
    /**
     * Ticks since the last press; written on the Timer's background thread and read on the UI
     * thread, hence volatile.
     */
    private volatile long elapsedTicks = 0;
    private CarouselListener listener;
    /**
     * Timer of the current press, replaced on each ACTION_DOWN and cancelled on release or cancel.
     */
    private Timer timer;

    public CarouselPagerAdapter(Activity activity) {
        this.activity = activity;
        context = Application.getInstance().getApplicationContext();
    }

    /**
     * Resets the count, then ticks immediately and every 3000 ms after, so the count is 1 right
     * after a press, 2 at about three seconds, and 3 at about six.
     */
    private void startTimer() {
        elapsedTicks = 0;
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                elapsedTicks++;
            }
        };
        timer.scheduleAtFixedRate(timerTask, 0, 3000);
    }

    /**
     * Clears the container before inflating, so repeated setItems calls do not pile up dots. One
     * dot is added per item, each at index 0; because all dots are alike, the child at index i
     * stands for page i. A null parent leaves the previous container and its dots in place.
     */
    private void addDots(ViewGroup parent) {
        if (parent != null) {
            dotsContainer = parent;
            dotsContainer.removeAllViews();
            int size = items != null ? items.size() : 0;
            if (size != 0) {
                for (int i = 0; i < size; i++) {
                    View dots = LayoutInflater.from(context)
                            .inflate(R.layout.item_bottom_pages, dotsContainer, false);
                    dotsContainer.addView(dots, 0);
                }
            }
        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public Item getItem(int position) {
        return items.get(position);
    }

    /**
     * The touch handler calls this listener without a null check, so it has to be set before any
     * page is touched.
     */
    public void setListener(CarouselListener value) {
        listener = value;
    }

    /**
     * The list is always cleared, but dots are rebuilt only for a non-null list; the pager is
     * notified in both cases.
     */
    public void setItems(List<Item> items, ViewGroup dotsContainer) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
            addDots(dotsContainer);
        }
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view that instantiateItem returned, so it can be removed from the
        // container directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup parent, final int position) {
        // Each call inflates a new page, so every view starts from its layout defaults; that is
        // why the branches below mostly hide views and seldom set them visible.
        final Item item = getItem(position);
        View view = View.inflate(parent.getContext(), R.layout.layout_carousel_item, null);

        TextView titleText = (TextView) view.findViewById(R.id.title_tx);
        ImageView photoImage = (ImageView) view.findViewById(R.id.photo_iv);
        String title = "";
        String imageUrl = null;
        TextView liveNowText;
        TextView updateText;

        // Branches are tried in order and use the large image. The first three types share the
        // same rules: no view count, the live text only while on schedule now, and a non-null
        // schedule string in white.
        if (item instanceof QuestionSummary) {
            QuestionSummary questionSummary = (QuestionSummary) item;
            title = questionSummary.getTitle();
            imageUrl = questionSummary.getImageLarge();
            view.findViewById(R.id.views_total_panel).setVisibility(View.GONE);

            liveNowText = (TextView) view.findViewById(R.id.live_now_tx);
            updateText = (TextView) view.findViewById(R.id.update_tx);

            if (!questionSummary.isOnScheduleNow()) {
                liveNowText.setVisibility(View.GONE);
            }
            else {
                liveNowText.setText(activity.getString(R.string.live_text));
            }

            if (questionSummary.getProgramSchedule() == null) {
                updateText.setVisibility(View.GONE);
            }
            else {
                updateText.setTextColor(activity.getResources().getColor(R.color.white));
                updateText.setText(questionSummary.getProgramSchedule());
            }
        }
        else if (item instanceof NextQuestion) {
            NextQuestion nextQuestion = (NextQuestion) item;
            title = nextQuestion.getTitle();
            imageUrl = nextQuestion.getImageLarge();
            view.findViewById(R.id.views_total_panel).setVisibility(View.GONE);

            liveNowText = (TextView) view.findViewById(R.id.live_now_tx);
            updateText = (TextView) view.findViewById(R.id.update_tx);

            if (!nextQuestion.getOnScheduleNow()) {
                liveNowText.setVisibility(View.GONE);
            }
            else {
                liveNowText.setText(activity.getString(R.string.live_text));
            }

            if (nextQuestion.getProgramSchedule() == null) {
                updateText.setVisibility(View.GONE);
            }
            else {
                updateText.setTextColor(activity.getResources().getColor(R.color.white));
                updateText.setText(nextQuestion.getProgramSchedule());
            }
        }
        else if (item instanceof UploadMenu) {
            UploadMenu uploadMenu = (UploadMenu) item;
            title = uploadMenu.getTitle();
            imageUrl = uploadMenu.getImageLarge();
            view.findViewById(R.id.views_total_panel).setVisibility(View.GONE);

            liveNowText = (TextView) view.findViewById(R.id.live_now_tx);
            updateText = (TextView) view.findViewById(R.id.update_tx);

            if (!uploadMenu.isOnScheduleNow()) {
                liveNowText.setVisibility(View.GONE);
            }
            else {
                liveNowText.setText(activity.getString(R.string.live_text));
            }

            if (uploadMenu.getProgramSchedule() == null) {
                updateText.setVisibility(View.GONE);
            }
            else {
                updateText.setTextColor(activity.getResources().getColor(R.color.white));
                updateText.setText(uploadMenu.getProgramSchedule());
            }
        }
        else if (item instanceof MenuCard) {
            // Menu cards show the description only when present and always hide the subtitle
            // panel.
            MenuCard card = (MenuCard) item;
            title = card.getTitle();
            imageUrl = card.getImageLarge();
            if (card.getDescription() != null) {
                TextView textView = (TextView) view.findViewById(R.id.desc_tx);
                textView.setText(card.getDescription());
                textView.setVisibility(View.VISIBLE);
            }
            view.findViewById(R.id.sub_title_panel).setVisibility(View.GONE);
        }
        else if (item instanceof ContentItem) {
            ContentItem contentItem = (ContentItem) item;
            title = contentItem.getTitle();
            imageUrl = contentItem.getImageLarge();
            // Streaming video: on-air items hide duration, view count and age, while recorded ones
            // fill duration and view count and hide the live label.
            if (contentItem.getContentType() == ContentType.video_streaming) {
                if (contentItem.isOnAir()) {
                    view.findViewById(R.id.duration_tx).setVisibility(View.GONE);
                    view.findViewById(R.id.views_total_panel).setVisibility(View.GONE);
                    view.findViewById(R.id.update_tx).setVisibility(View.GONE);
                }
                else {
                    String durationFormatted = AppUtils.formatDuration(contentItem.getDurationSeconds());
                    ((TextView) view.findViewById(R.id.views_total_tx)).setText(AppUtils.formatCount(contentItem.getViewCount()) + " views");
                    ((TextView) view.findViewById(R.id.duration_tx)).setText(durationFormatted);
                    view.findViewById(R.id.live_now_tx).setVisibility(View.GONE);

                    // Zero means no creation time is known; otherwise seconds are scaled to
                    // milliseconds, so 90 becomes a Date at 90000 ms.
                    if (contentItem.getCreatedTimeUtc() != 0L) {
                        String updateText1 = AppUtils.formatTimeAgo(new Date(contentItem.getCreatedTimeUtc() * 1000L));
                        TextView updateTextView = ((TextView) view.findViewById(R.id.update_tx));
                        updateTextView.setText(updateText1);
                        updateTextView.setVisibility(View.VISIBLE);
                    }
                }

                if (contentItem.isPromo()) {
                    view.findViewById(R.id.promo_tx).setVisibility(View.VISIBLE);
                }
                else {
                    view.findViewById(R.id.promo_tx).setVisibility(View.GONE);
                }
            }
            else if (contentItem.getContentType() == ContentType.video_category) {
                // Category cards drop the duration and subtitle panels and show a description only
                // when one exists.
                view.findViewById(R.id.duration_panel).setVisibility(View.GONE);
                view.findViewById(R.id.sub_title_panel).setVisibility(View.GONE);
                if (contentItem.getDescription() != null) {
                    TextView textView = (TextView) view.findViewById(R.id.desc_tx);
                    textView.setText(contentItem.getDescription());
                    textView.setVisibility(View.VISIBLE);
                }
            }
            else {
                view.findViewById(R.id.sub_title_panel).setVisibility(View.GONE);
            }
        }
        else if (item instanceof Deeplink) {
            Deeplink deeplink = (Deeplink) item;
            title = deeplink.getTitle();
            imageUrl = deeplink.getImageLarge();

            if (deeplink.getDescription() != null) {
                TextView textView = (TextView) view.findViewById(R.id.desc_tx);
                textView.setText(deeplink.getDescription());
                textView.setVisibility(View.VISIBLE);
            }

            view.findViewById(R.id.sub_title_panel).setVisibility(View.GONE);
        }
        else {
            // Any other item type keeps the empty title and gets the placeholder image below; the
            // mismatch is only logged.
            Logger.error(TAG, "[error] empty view");
        }

        titleText.setText(title);
        if (imageUrl != null && !imageUrl.isEmpty()) {
            // A non-empty URL goes to ImageLoader with this page's image view; a null or empty one
            // shows the large placeholder instead.
            ImageLoader.loadImage(activity, imageUrl, photoImage);
        }
        else {
            photoImage.setImageResource(R.drawable.placeholder900x700);
        }

        // Raw touches are handled so that the length of a press, measured by the timer, decides
        // between opening the item and only resuming scrolling.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Returning true for ACTION_DOWN is what makes Android deliver the later UP or
                    // CANCEL events of the same gesture to this view.
                    case MotionEvent.ACTION_DOWN: {
                        listener.pauseAutoScroll();
                        startTimer();
                        return true;

                    }
                    // Two ticks mean the press lasted about three seconds or more; anything
                    // released sooner counts as short. Both paths resume auto-scroll, and the
                    // timer is then cancelled so its thread stops.
                    case MotionEvent.ACTION_UP: {
                        // a short touch opens the item, a long one only resumes scrolling
                        if (elapsedTicks >= 2) {
                            listener.resumeAutoScroll();
                        }
                        else {
                            listener.resumeAutoScroll();
                            ActivityNavigator.getInstance().openItem(activity, item);
                        }
                        timer.cancel();
                        return true;

                    }
                    // A cancelled gesture, for example when a parent view takes over the touch
                    // stream, only resumes scrolling and never opens the item.
                    case MotionEvent.ACTION_CANCEL: {
                        listener.resumeAutoScroll();
                        timer.cancel();
                        return true;

                    }
                }
                // Other actions, such as move, are not consumed.
                return false;
            }
        });

        // The page is attached here, as PagerAdapter requires of instantiateItem, and the view
        // itself is returned as the page key.
        parent.addView(view, 0);

        return view;
    }

    /**
     * Determines whether a page View is associated with a specific key object
     * as returned by instantiateItem(ViewGroup, int).
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key from instantiateItem is the page view itself, so a view matches only its own
        // key.
        return view.equals(object);
    }

    /**
     * No pager state is restored; since saveState returns null, there is nothing to read back.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // Do Nothing
    }

    /**
     * Null tells the pager that the adapter keeps no state of its own to save.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * Highlights the page indicator dot of the current page.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Dot i gets the white background when i equals position and the other background
        // otherwise; with three items at position 1, only the middle dot is white. This reads
        // dotsContainer, which is set only once addDots has run with a non-null container.
        super.setPrimaryItem(container, position, object);
        int count = this.dotsContainer.getChildCount();
        View view;
        for (int i = 0; i < count; i++) {
            view = this.dotsContainer.getChildAt(i);
            if (i == position) {
                view.setBackgroundResource(R.drawable.round_circle_white);
            } else {
                view.setBackgroundResource(R.drawable.round_circle_black_op_50);
            }
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Null observers are skipped instead of being passed to the base class.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    /**
     * Implemented by the host that drives auto-scroll: pause is called on every press and resume
     * on every release or cancel.
     */
    public interface CarouselListener {
        public void pauseAutoScroll();
        public void resumeAutoScroll();
    }

}
