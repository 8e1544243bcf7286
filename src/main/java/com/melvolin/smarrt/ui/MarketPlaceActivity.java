/*
 * Shows a tabbed marketplace screen with a cart icon and a points panel. Each onResume reads the
 * stored account state, requests the marketplace data and refreshes the panel from stored
 * properties. A successful response is parsed into tabs that fill the pager adapter, a failed
 * request shows an error view with retry, and an error status shows a dialog that closes the
 * screen. Tapping the cart sends a non-signed-in account to sign-in for a result. A successful
 * sign-in fetches the user's point rows, stores the total and refreshes the panel again.
 */
package com.melvolin.smarrt.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.a.h;
import com.a.a.j;
import com.a.a.n;
import com.a.a.r;
import com.a.a.s;
import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.network.SessionErrorListener;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.service2.AdManager;
import com.melvolin.smarrt.service2.ApiManager;
import com.melvolin.smarrt.ui.adapter.MarketPlacePagerAdapter;
import com.melvolin.smarrt.ui.content.MultiTab;
import com.melvolin.smarrt.ui.content2.SingleInstanceActivity;
import com.melvolin.smarrt.ui.widget.Dialog2;
import com.melvolin.smarrt.ui.widget.MessageDialog;
import com.melvolin.smarrt.util.Logger;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.xip.errorview.ErrorView;

public class MarketPlaceActivity extends SingleInstanceActivity {

    /**
     * Log tag for every Logger call here, and also the request tag passed to postForm for the
     * points request.
     */
    private final String tag = MarketPlaceActivity.class.getSimpleName();
    /**
     * Null until the first marketplace response with status ok is parsed, and nulled again in
     * onDestroy; updateEmptyState reads it and swallows the exception when it is null.
     */
    private MultiTab marketData;

    private Toolbar toolbar;
    private TextView cartCountView;
    private TextView pointsView;
    private RelativeLayout coinPanel;
    private ViewPager viewPager;
    private MarketPlacePagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ErrorView errorView;
    private View loadingView;
    private View noDataView;
    private ImageView cartIcon;

    /**
     * signInRequestCode ties the sign-in launched from the cart icon to its handling in
     * onActivityResult.
     */
    private final int signInRequestCode = 100, otherRequestCode = 101;

    /**
     * Static, so every instance shares it; onResume refreshes it before anything reads it,
     * defaulting to ACCOUNT_GUEST when the property is unset.
     */
    private static String accountState;

    /**
     * Builds a plain explicit intent with no extras; the screen reads what it needs about the
     * account from PropertyDao.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, MarketPlaceActivity.class);
    }

    /**
     * Toggles the no-data view for the tab at index: a tab with zero children shows it, and any
     * other tab hides it. Before the first successful load marketData is null, and an index past
     * the tab list also throws; both exceptions are caught and printed, leaving the view's
     * visibility unchanged.
     */
    private void updateEmptyState(int index) {
        try {
            MultiTab.Tab selectedTab = marketData.getTabs().get(index);

            if (selectedTab.getChildren().size() > 0) {
                noDataView.setVisibility(View.GONE);
            } else {
                noDataView.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void updateCartAndPointsPanel() {
        // Both views are made visible first, so a panel hidden by an earlier failed load or a
        // guest state comes back when the current state allows it.
        coinPanel.setVisibility(View.VISIBLE);
        cartIcon.setVisibility(View.VISIBLE);

        try {
            // Only an ACCOUNT_SIGNED_IN account shows the cart count and points panel; any other state hides
            // both.
            if(!accountState.equalsIgnoreCase(PropertyDao.ACCOUNT_SIGNED_IN)){
                cartCountView.setVisibility(View.GONE);
                coinPanel.setVisibility(View.GONE);
            }else {
                String cartCount = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,getString(R.string.shopping_cart_item_count),"");
                // An unset count defaults to the empty string and so to 0, which hides the badge;
                // a non-numeric value throws and skips the rest of the method, points included.
                int itemCount = !cartCount.isEmpty() ? Integer.parseInt(cartCount) : 0;

                if( itemCount != 0) {
                    cartCountView.setText(itemCount+"");
                    cartCountView.setVisibility(View.VISIBLE);
                } else {
                    cartCountView.setVisibility(View.GONE);
                }
            }
            // Points are computed for every account state, even when the panel is hidden. An empty
            // points property makes parseInt throw, and the catch then leaves the points text as
            // it was.
            int totalPoints = Integer.parseInt(PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_point_prop),""));
            String redeemPointRawData = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.total_payment_redeem),"");
            int redeemPoint = !redeemPointRawData.isEmpty() ? Integer.parseInt(redeemPointRawData) : 0;

            // Shown points are the stored total minus the stored redeem amount, e.g. 250 total and
            // 50 redeemed display "200 Point"; a redeem of 0 shows the total unchanged.
            if(redeemPoint != 0){
                pointsView.setText((totalPoints - redeemPoint) +" Point");
            }else {
                pointsView.setText(totalPoints+" Point");
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void loadMarketPlace() {
        // Success listener for the marketplace request; the status must be ok or error to have an
        // effect, and any other status only hides the loading view.
        n.b_2<JSONObject> sl = new n.b_2<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                Logger.debug(tag, response.toString());

                try {
                    String status = response.getString("status");

                    if(status.equalsIgnoreCase("ok")) {
                        final JSONObject results = response.getJSONObject("results");

                        // The new data replaces marketData before the pages are rebuilt, so the
                        // page-change listener and updateEmptyState read tabs that match the
                        // adapter.
                        marketData = MultiTab.parse(results);

                        List<MultiTab.Tab> tabList = marketData.getTabs();
                        marketData.getDefaultTab();

                        // Clearing first keeps pages from piling up, since this runs on every
                        // onResume and every retry.
                        pagerAdapter.clearPages();
                        errorView.setVisibility(View.GONE);
                        errorView.destroyDrawingCache();

                        for (MultiTab.Tab tab : tabList) {
                            pagerAdapter.addPage(tab.getTitle(), tab);
                        }

                        int tabCount = tabList.size();

                        // Scrollable stays in effect for one tab or more than three, e.g. five
                        // tabs scroll while three share the width.
                        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

                        // Two or three tabs fit the screen width
                        if (tabCount > 1 && tabCount <= 3) {
                            tabLayout.setTabMode(TabLayout.MODE_FIXED);
                        }

                        // Index 0 is the page for the first tab after a reload.
                        updateEmptyState(0);
                    } else if (status.equalsIgnoreCase("error")) {
                        JSONObject errorObj = response.getJSONObject("error");
                        String errorMessage =  errorObj.has("message") ? errorObj.getString("message") : Application.getInstance().getString(R.string.default_alert);

                        Dialog2.DialogButtonListener dialogButtonListener = new Dialog2.DialogButtonListener() {
                            @Override
                            public void onClick(Dialog2 dialog2) {
                                try {
                                    dialog2.dismiss();
                                    // OK dismisses the dialog and then finishes this activity.
                                    finish();
                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        };


                        MessageDialog messageDialog = new MessageDialog(1, Application.getInstance().getString(R.string.dialog_title_alert), errorMessage);

                        Application.getInstance().showDialog(MarketPlaceActivity.this, messageDialog, Application.getInstance().getString(R.string.dialog_ok_btn), dialogButtonListener);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // In the finally block, so the loading view goes away for ok, error and
                    // unparseable responses alike.
                    loadingView.setVisibility(View.GONE);
                }
            }
        };

        // Failure listener: the cart icon and coin panel are hidden along with the loading view,
        // and updateCartAndPointsPanel on the next onResume makes them visible again.
        n.a_2 el = new n.a_2() {
            @Override
            public void a(s error) {
                Logger.error(tag, error.toString());

                loadingView.setVisibility(View.GONE);
                cartIcon.setVisibility(View.GONE);
                coinPanel.setVisibility(View.GONE);

                String errMsg = "Unknown Error!";

                // The message is chosen by error type: r gets the timeout string, j or h the
                // no-connection string, and anything else its own message, falling back to
                // "Unknown Error!" when that is null.
                if(error instanceof r) {
                    errMsg = Application.getInstance().getString(R.string.error_timeout);
                } else if (error instanceof j || error instanceof h) {
                    errMsg = Application.getInstance().getString(R.string.no_internet_connection);
                } else if (error.getMessage() != null){
                    errMsg = error.getMessage();
                }

                errorView.setErrorSubtitle(errMsg);
                // The retry listener set on this view in onCreate calls loadMarketPlace again.
                errorView.setVisibility(View.VISIBLE);
            }
        };

        // Sent with two empty maps; the success listener is wrapped in a SessionErrorListener
        // bound to this activity.
        ApiManager.getInstance().getForm("market_place", ApiManager.getInstance().redeemPointUrl, new SessionErrorListener(this, sl), el, Collections.emptyMap(), Collections.emptyMap());
    }

    /**
     * Fetches the user's point rows after a successful sign-in and stores the total under the
     * account points property.
     */
    private void loadUserPoints() {
        n.b_2<JSONObject> sl = new n.b_2<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                Logger.debug(tag, response.toString());
                // The progress dialog is dismissed only on a successful response; the failure
                // listener only logs.
                Application.getInstance().dismissProgress(MarketPlaceActivity.this);

                try {
                    String status = response.getString("status");

                    if(status.equalsIgnoreCase("ok")) {

                        JSONArray jsonArray = response.getJSONArray("results");

                        boolean isTotalPointSet = false;

                        // The row with point_id 0 holds the account's total points
                        for( int i = 0; i < jsonArray.length(); i++) {
                            JSONObject row = jsonArray.getJSONObject(i);

                            if( row.getInt("point_id") == 0) {
                                try {
                                    // A failure to store the total is logged, and the row still
                                    // counts as found.
                                    PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, getString(R.string.account_point_prop), row.getString("total_point"));
                                } catch (Exception e) {
                                   Logger.error(tag, e.getMessage());
                                }
                                isTotalPointSet = true;
                                break;
                            }
                        }

                        // Refreshes the panel from the total stored just above.
                        updateCartAndPointsPanel();

                        if(!isTotalPointSet){
                            PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, getString(R.string.account_point_prop), "0");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        n.a_2 el = new n.a_2() {
            @Override
            public void a(s error) {
                Logger.error(tag, error.toString());
            }
        };

        // Credentials come from stored properties, each defaulting to the empty string, and are
        // posted as the form parameters username, user_id and session_id.
        String _username = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_username_prop),"");
        String _userId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_user_id_prop),"");
        String _sessionId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_session_id_prop),"");

        com.google.a.b.n params = com.google.a.b.n.i()
                .b("username", _username)
                .b("user_id", _userId)
                .b("session_id", _sessionId)
                .b();

        ApiManager.getInstance().postForm(tag, ApiManager.getInstance().pointUrl, new SessionErrorListener(this, sl), el, params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the sign-in started from the cart icon is handled: OK loads the points, while a
        // cancelled sign-in hands off to goToMainIfLoggedIn and closes this screen.
        if(requestCode == signInRequestCode) {
            if (resultCode == RESULT_OK) {
                loadUserPoints();
            }

            if(resultCode == RESULT_CANCELED){
                Application.getInstance().goToMainIfLoggedIn();
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every view looked up below comes from this layout; the lookups must follow
        // setContentView or they return null.
        setContentView(R.layout.multi_tab_shopping_cart);

        cartCountView = (TextView) findViewById(R.id.tv_count_badges);
        pointsView = (TextView) findViewById(R.id.tv_coin);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        errorView = (ErrorView) findViewById(R.id.error_view);
        viewPager = (ViewPager) findViewById(R.id.tabs_viewpager);
        coinPanel = (RelativeLayout) findViewById(R.id.coin_panel);
        noDataView = findViewById(R.id.no_data);
        loadingView = findViewById(R.id.shimmering_loading);
        cartIcon = (ImageView) findViewById(R.id.iv_shopping_cart);

        cartIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-ACCOUNT_SIGNED_IN account must sign in before reaching the cart; an uncaught read
                // here relies on onResume having set accountState.
                if(!accountState.equalsIgnoreCase(PropertyDao.ACCOUNT_SIGNED_IN)){
                    startActivityForResult(SignInActivity.createIntentForResult(MarketPlaceActivity.this, true), signInRequestCode);
                }else {
                    startActivity(new Intent(MarketPlaceActivity.this, ShoppingCartActivity.class));
                }
            }
        });

        // The adapter starts empty; loadMarketPlace fills it once a response arrives.
        pagerAdapter = new MarketPlacePagerAdapter(this, getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Logger.debug(tag, "onPageSelected - " + position);

                // Keeps the no-data view in step with the page the user swipes or taps to.
                updateEmptyState(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout = (TabLayout) findViewById(R.id.tabs_sliding);
        // Linking after the adapter is set lets the tab layout build its tabs from the adapter's
        // page titles.
        tabLayout.setupWithViewPager(viewPager);

        errorView.setOnRetryListener(new tr.xip.errorview.c_2() {
            @Override
            public void a() {
                loadMarketPlace();
            }
        });

        toolbar.setTitle(getString(R.string.market_place_title));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        Application.getInstance().applyTransparentWindow(this);
        setSupportActionBar(toolbar);

        try {
            // The persistent banner loads only when the ad config status for marketPlace is 1; any
            // exception from the config or the load is caught, and the screen continues without a
            // banner.
            int status = AdManager.getInstance().getPersistentBannerConfig().getStatus("marketPlace");

            if(status == 1) {
                AdManager.getInstance().loadPersistentBanner(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
           // Dropping the adapter and the parsed data releases them along with the activity.
           pagerAdapter = null;
           marketData = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Must run before updateCartAndPointsPanel and before the cart icon can be tapped, since both
        // read accountState.
        accountState = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_state_prop), PropertyDao.ACCOUNT_GUEST);

        // The marketplace is requested on each resume, including returns from the cart or sign-in.
        // The panel is refreshed at once from stored values without waiting for the response.
        loadMarketPlace();
        updateCartAndPointsPanel();
    }
}
