/*
 * Shows a carousel row whose pages come from a CardCarousel item, with previous and next buttons
 * and timed auto-advance. currentPosition and itemCount are shared by the buttons, the swipe
 * listener and the auto-scroll runnable, so all three continue from the same page. A
 * java.util.Timer fires on its own thread and posts slideRunnable to a Handler, which turns pages
 * on the handler's thread. The timer is cancelled on detach or when the adapter pauses it, and is
 * recreated when scrolling resumes. setItem must come before bind.
 */
package com.melvolin.smarrt.ui.adapter2;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvolin.smarrt.R;
import com.melvolin.smarrt.ui.adapter.CarouselPagerAdapter;
import com.melvolin.smarrt.ui.content.CardCarousel;
import com.melvolin.smarrt.ui.content.Item;
import com.melvolin.smarrt.ui.content2.ViewTypes;
import com.melvolin.smarrt.util.Logger;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ViewPagerViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = "f";

    private Activity activity;
    private CarouselPagerAdapter adapter;
    private ViewPager viewPager;
    private LinearLayout pagesLayout;
    private ImageView nextButton;
    private ImageView prevButton;
    private View view;

    private Item item;

    private int currentPosition = 0;
    private int itemCount = 0;

    /**
     * Field initializers, including handler, slideRunnable and timer declared further down, run
     * before this body, so the listeners set up here can use them.
     */
    public ViewPagerViewHolder(Activity activity, View v) {
        super(v);
        view = v;

        this.activity = activity;

        adapter = new CarouselPagerAdapter(this.activity);
        // Lets the adapter stop and restart the auto-advance timer.
        adapter.setListener(new CarouselPagerAdapter.CarouselListener() {
            @Override
            public void pauseAutoScroll() {
                cancelAutoScroll();
            }

            @Override
            public void resumeAutoScroll() {
                restartAutoScroll();
            }
        });
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        prevButton = (ImageView) view.findViewById(R.id.btn_previous);
        nextButton = (ImageView) view.findViewById(R.id.btn_next);
        prevButton.setVisibility(View.VISIBLE);

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps around: with 3 items, going back from page 0 lands on page 2.
                currentPosition = (currentPosition > 0) ? (currentPosition - 1) : (itemCount - 1);
                Logger.debug(TAG, "btnPrev - currentPosition " + currentPosition);
                viewPager.setCurrentItem(currentPosition, true);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Wraps forward: with 3 items, page 2 goes to page 0.
                currentPosition = (currentPosition < itemCount - 1) ? (currentPosition + 1) : 0;

                Logger.debug(TAG, "btnNext - currentPosition " + currentPosition);

                viewPager.setCurrentItem(currentPosition, true);
            }
        });

        pagesLayout = (LinearLayout) view.findViewById(R.id.bottom_pages);

        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Restarts only if bind already started auto-scroll and the timer was cancelled on
                // detach, so a fresh row does not scroll before it has items.
                if (autoScrollStarted && timer == null) {
                    restartAutoScroll();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                cancelAutoScroll();
                // Also drops a slide already posted but not yet run, so no page change lands while
                // the row is off screen.
                handler.removeCallbacks(slideRunnable);
            }
        });

        setupViewPager();

    }

    private void applyLargeHeight(View v) {
        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            int height = displaymetrics.heightPixels;

            // Height is five sevenths of the screen height in integer steps: 1920 px gives 1920 /
            // 7 = 274, then 274 * 5 = 1370.
            height = height / 7;

            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    height * 5);
            v.setLayoutParams(params);

            v.requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applySmallHeight(View v) {
        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            int height = displaymetrics.heightPixels;

            // One third of the screen height, so 1920 px gives 640.
            height = height / 3;

            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    height);
            v.setLayoutParams(params);

            v.requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupViewPager() {
        // initiate slidshow
        viewPager.setAdapter(adapter);

        viewPager.setPageMargin(0);

        viewPager.setOffscreenPageLimit(1);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps the shared counter in step with swipes, so the buttons and the timer
                // continue from the page the user moved to.
                currentPosition = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Set by the first bind that has items; it stops later binds from scheduling another timer
     * task and lets reattachment restart scrolling.
     */
    private boolean autoScrollStarted = false;

    private Handler handler = new Handler();
    /**
     * Advances currentPosition to the next page and shows it, so the field always points at the
     * shown page. With 3 items the pages go 0, 1, 2, 0. The buttons share this counter.
     */
    private Runnable slideRunnable = new Runnable() {
        @Override
        public void run() {
            currentPosition = (currentPosition < itemCount - 1) ? (currentPosition + 1) : 0;

            viewPager.setCurrentItem(currentPosition, true);
        }
    };
    /**
     * A cancelled Timer cannot take new tasks, so cancelAutoScroll nulls it and restartAutoScroll
     * builds a new one.
     */
    private Timer timer = new Timer();

    private void cancelAutoScroll() {
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void restartAutoScroll() {
        try {
            timer = new Timer();
            scheduleAutoScroll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scheduleAutoScroll() {
        if (timer == null) {
            timer = new Timer();
        }
        // The first slide fires after one period, then every 5000 ms.
        final long PERIOD = 5000;
        final long DELAY = PERIOD;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (handler == null) {
                    handler = new Handler();
                }
                // TimerTask runs on the timer's background thread; posting moves the page change
                // to the handler's thread, where the ViewPager is changed.
                handler.post(slideRunnable);
            }
        }, DELAY, PERIOD);
    }

    public void bind() {
        // Casting null gives null, so the null check below still works; a non-null item of another
        // type throws ClassCastException here.
        CardCarousel cardCarousel = (CardCarousel) item;

        if (item != null) {
            List<Item> items = cardCarousel.getItems();
            if (items != null) {
                currentPosition = 0;
                itemCount = items.size();

                adapter.setItems(items, pagesLayout);

                // ViewTypes.carouselLarge, compared ignoring case, picks the tall row; every other
                // mode gets the short one.
                if (cardCarousel.getTemplateMode().equalsIgnoreCase(ViewTypes.carouselLarge)) {
                    applyLargeHeight(view);
                } else {
                    applySmallHeight(view);
                }

                if (!autoScrollStarted) {
                    scheduleAutoScroll();
                    autoScrollStarted = true;
                }

                // Clears the item after a successful bind, so a repeated bind without a new
                // setItem does nothing.
                this.item = null;

                Logger.debug(TAG, itemCount + " carousel items");

            }
        }
    }

    public void setItem(Item item) {
        this.item = item;
    }
}
