/*
 * Runs a three-page, portrait, full-screen intro with previous and next buttons, a row of page
 * dots, and a done button that appears only on the last page. currentPage is shared by the button
 * handler and the pager listener: the buttons move it within 0..2 and call setCurrentItem, and
 * onPageSelected writes back the page the pager settled on. Done reads the stored account state,
 * opens sign-in unless the user is signed in, and finishes. onCreate sets pendingReset so the next
 * onResume returns the pager to page 0. It also posts a READ_PHONE_STATE permission request to the
 * main thread.
 */
package com.melvolin.smarrt.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.e_2;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.List;

public class IntroActivity extends e_2 implements View.OnClickListener {

    private ViewPager viewPager;
    private ViewGroup bottomPages;
    private ImageView prevButton, nextButton;
    private TextView doneButton;

    /**
     * Drawable ids indexed by adapter position; the array length has to match the 3 returned by
     * getCount.
     */
    private int[] welcomeImages;

    /**
     * The page recorded when scrolling last settled; onPageScrollStateChanged compares it with the
     * current item to detect a real page change.
     */
    private int lastSelectedPage = 0;

    /**
     * The index of the page shown, kept in 0..2; the bound 2 in onClick and onPageSelected assumes
     * exactly three pages.
     */
    private int currentPage = 0;

    /**
     * pendingReset is set at the end of onCreate and cleared by the first onResume that follows.
     */
    private boolean pendingReset = false, initialized = false;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, IntroActivity.class);
        return intent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnIntroPrev:
                // On the first page, Prev returns without calling setCurrentItem.
                if (currentPage > 0)
                    currentPage--;
                else
                    return;
                viewPager.setCurrentItem(currentPage, true);
                break;
            case R.id.btnIntroNext:
                // Page 2 is the last, so Next does nothing there. From page 1, Next makes
                // currentPage 2, the pager animates, and onPageSelected(2) shows the done button.
                if (currentPage < 2)
                    currentPage++;
                else
                    return;
                viewPager.setCurrentItem(currentPage, true);
                break;
            case R.id.btnIntroDone:

                // The account state defaults to ACCOUNT_GUEST when unset. Every state except ACCOUNT_SIGNED_IN
                // opens sign-in, and both paths then finish the intro.
                PropertyDao propertyDao = PropertyDao.getInstance();
                String accountState = propertyDao.getValueOrDefault(PropertyDao.GLOBAL_USER,
                        getString(R.string.account_state_prop), PropertyDao.ACCOUNT_GUEST);

                if (accountState.equalsIgnoreCase(PropertyDao.ACCOUNT_SIGNED_IN)) {

                } else {
                    startActivity(SignInActivity.createIntent(this));
                }

                // finish runs on both branches, so the intro never stays behind sign-in.
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.intro_layout);

        welcomeImages = new int[]{R.drawable.welcome1, R.drawable.welcome2, R.drawable.welcome3};

        viewPager = (ViewPager) findViewById(R.id.intro_view_pager);
        prevButton = (ImageView) findViewById(R.id.btnIntroPrev);
        nextButton = (ImageView) findViewById(R.id.btnIntroNext);
        doneButton = (TextView) findViewById(R.id.btnIntroDone);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        // The done button stays hidden until onPageSelected reports page 2.
        doneButton.setVisibility(View.GONE);

        bottomPages = (ViewGroup) findViewById(R.id.bottom_pages);

        viewPager.setAdapter(new PageAdapter());
        viewPager.setPageMargin(0);
        // With a limit of 2 and only three pages, every page stays attached from any position.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // States 0 and 2 are idle and settling. When the pager's item differs from
                // lastSelectedPage, lastSelectedPage is updated to it.
                if (state == 0 || state == 2) {
                    if (lastSelectedPage != viewPager.getCurrentItem()) {
                        lastSelectedPage = viewPager.getCurrentItem();
                        Animation animOut = AnimationUtils.loadAnimation(IntroActivity.this, R.anim.fade_out_medium);
                        animOut.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });

                        Animation animIn = AnimationUtils.loadAnimation(IntroActivity.this, R.anim.fade_in_medium);
                        animIn.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;

                // The done button is only shown on the last page
                if (currentPage == 2) {
                    doneButton.setVisibility(View.VISIBLE);
                } else {
                    doneButton.setVisibility(View.GONE);
                }

            }
        });

        // Below API 16 the window gets the fullscreen flag. From API 19 it gets sticky immersive
        // UI flags. APIs 16 to 18 get neither.
        if (Build.VERSION.SDK_INT < 16) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= 19) getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // Consumed by onResume, which resets the pager to page 0.
        pendingReset = true;

        // The permission check is posted so it runs after onCreate returns. Both listener
        // callbacks are empty, so the outcome changes nothing on this screen.
        Application.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                TedPermission.with(IntroActivity.this)
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {

                            }

                            @Override
                            public void onPermissionDenied(List<String> deniedPermissions) {

                            }
                        })
                        .setPermissions(android.Manifest.permission.READ_PHONE_STATE)
                        .check();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on the intro screens
    }

    /**
     * Builds one inflated view per page and recolours the page dots whenever the primary page is
     * set.
     */
    private class PageAdapter extends PagerAdapter {
        @Override
        public void startUpdate(View container) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is inflated with no parent, then added at index 0. The view itself is
            // returned as the page key, which is why isViewFromObject compares it directly.
            View view = View.inflate(container.getContext(), R.layout.intro_view_layout, null);
            ImageView welcomeIv = (ImageView) view.findViewById(R.id.welcome_iv);
            welcomeIv.setImageResource(welcomeImages[position]);
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Dot i gets the white drawable when it equals the primary position, and every other
            // dot gets the other drawable. The dot count comes from bottomPages, not from
            // getCount.
            int count = bottomPages.getChildCount();
            for (int i = 0; i < count; i++) {
                bottomPages.getChildAt(i).setBackgroundResource(i == position ?
                        R.drawable.round_circle_white : R.drawable.round_circle_black_op_50);
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null saves no adapter state, and restoreState ignores whatever it is
            // given.
            return null;
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            // Null observers are skipped instead of being passed to super.
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs once after creation, jumping to page 0 without animation; later resumes keep the
        // current page.
        if (pendingReset) {
            viewPager.setCurrentItem(0);
            currentPage = 0;
            lastSelectedPage = 0;
            pendingReset = false;
        }
    }
}
