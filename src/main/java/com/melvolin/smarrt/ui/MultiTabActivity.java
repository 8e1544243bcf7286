/*
 * Builds a tabbed screen whose tabs come from a server reply: loadTabs reads the ContentRequest
 * extra, requests its URL (a POST with session fields when signed in, otherwise a GET), parses the
 * result into a MultiTab and adds one adapter page per tab. Selecting a page resets the search
 * query, shows the search item only for list_video tabs, and starts the page through
 * Initializable. Search submit and collapse act on the fragment at currentPosition, and only when
 * it holds list_video content. A failed request shows the ErrorView, whose retry runs loadTabs
 * again, while a persistent banner is loaded in the background.
 */
package com.melvolin.smarrt.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.network.Initializable;
import com.melvolin.smarrt.network.SessionErrorListener;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.service2.AdManager;
import com.melvolin.smarrt.service2.AnalyticsTracker;
import com.melvolin.smarrt.service2.ApiManager;
import com.melvolin.smarrt.ui.adapter.SectionPagerAdapter;
import com.melvolin.smarrt.ui.content.MultiTab;
import com.melvolin.smarrt.ui.content2.BaseStackActivity;
import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.ui.content2.ContentType;
import com.melvolin.smarrt.ui.widget.Dialog2;
import com.melvolin.smarrt.ui.widget.MessageDialog;
import com.melvolin.smarrt.util.Logger;
import com.google.common.collect.ImmutableMap;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import tr.xip.errorview.ErrorView;
import tr.xip.errorview.RetryListener;

public class MultiTabActivity extends BaseStackActivity {

    /**
     * Serves both as the log tag and as the request tag handed to ApiManager.
     */
    private final String logTag = MultiTabActivity.class.getSimpleName();
    private Toolbar toolbar;
    private ErrorView errorView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private View loadingView;

    /**
     * Stays null until an "ok" reply is parsed.
     */
    private MultiTab categories;
    private SectionPagerAdapter adapter;

    private SearchView searchView;
    private MenuItem searchMenuItem;
    private EditText searchEditText;
    /**
     * Index of the selected page, kept by onPageSelected; search submit and collapse use it to
     * pick the fragment, and it starts at 0 to match the first page before any selection event.
     */
    private int currentPosition = 0;
    /**
     * Last submitted query, where empty means no active search; a submit that matches it ignoring
     * case is skipped, so "Cats" after "cats" does nothing.
     */
    private String searchQuery = "";
    private InputMethodManager inputMethodManager;

    /**
     * The request travels as a Serializable extra under "endpoint", which loadTabs reads
     * back.
     */
    public static Intent createIntent(Context context, ContentRequest contentRequest) {
        Intent intent = new Intent(context, MultiTabActivity.class);
        intent.putExtra("endpoint", contentRequest);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multi_tab);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        errorView = (ErrorView) findViewById(R.id.error_view);
        viewPager = (ViewPager) findViewById(R.id.tabs_viewpager);
        loadingView = findViewById(R.id.shimmering_loading);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The adapter starts empty; pages only appear once loadTabs gets an "ok" reply.
        adapter = new SectionPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                //empty
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                              int positionOffsetPixels) {
                //empty
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // Clearing the query here means that expanding search on the new tab starts blank
                // instead of showing the previous tab's text.
                searchQuery = "";
                Logger.debug(logTag, "onPageSelected - " + position);
                MultiTab.Tab item = adapter.getPageItem(position);
                if (item != null) {
                    Logger.debug(logTag, "onPageSelected category_id - " + item.getCategoryId() + " type_item - " + item.getType().toString());
                    // Depends on searchMenuItem, which is only assigned in onCreateOptionsMenu.
                    updateMenuVisibility(item);
                }

                // The page object is cast to Initializable, so every page the adapter creates must
                // implement it; start() lets the page begin its work once it is selected.
                Initializable initializable = (Initializable) adapter.instantiateItem(viewPager, position);
                if (initializable != null) {
                    initializable.start();
                }
            }
        });

        tabLayout = (TabLayout) findViewById(R.id.tabs_sliding);
        // The tabs mirror the adapter's pages and titles, so they fill in as addPage is called.
        tabLayout.setupWithViewPager(viewPager);

        errorView.setOnRetryListener(new RetryListener() {
            @Override
            public void onRetry() {
                errorView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                // The loading view is shown again and the whole request is repeated with the same
                // intent extra.
                loadTabs();
            }
        });

        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setSupportActionBar(toolbar);

        Application.getInstance().applyTransparentWindow(this);

        // Runs after the views and toolbar are set up, because both reply callbacks change the
        // loading and error views.
        loadTabs();

        // The banner check and load run through runInBackground instead of inline in onCreate.
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                loadPersistentBanner();
            }
        });
    }

    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            try {

                // Empty queries and repeats of the active query are ignored, and the keyboard
                // stays open in those cases.
                if (!TextUtils.isEmpty(query) && !searchQuery.equalsIgnoreCase(query)) {
                    Logger.debug(logTag, "search submit - " + query + " currentPosition - " + MultiTabActivity.this.currentPosition);

                    searchQuery = query;
                    ContentListFragment fragment = adapter.getFragment(currentPosition);
                    // Only list_video pages support search; for other pages the query is still
                    // recorded, but nothing is filtered.
                    if (fragment != null && fragment.getContents().getType() == ContentType.list_video) {
                        fragment.search(searchQuery);
                        fragment.scrollToTop();

                    }

                    // searchEditText comes from onCreateOptionsMenu, so a submit needs the menu to
                    // exist already.
                    inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returning true marks the query as handled, so SearchView does not also start its
            // default search intent; exceptions above are swallowed, so true is returned either
            // way.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Typing does nothing, because filtering only happens on submit.
            return true;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_video, menu);
        searchMenuItem = menu.findItem(R.id.action_search);

        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        // Reaches into the appcompat SearchView layout for its text field, which is used to
        // recolor the hint, restore the query and hide the keyboard.
        searchEditText = (EditText) searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        searchEditText.setHintTextColor(getResources().getColor(R.color.white));

        SearchManager searchManager = (SearchManager)
                getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.
                getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(queryListener);

        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                Logger.debug(logTag, "search expand -- " + searchQuery);
                if (!TextUtils.isEmpty(searchQuery)) {
                    // Restores the last submitted query so that the field matches the filter still
                    // applied to the list.
                    searchEditText.setText(searchQuery);
                }
                return true; // Return true to expand action view
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                Logger.debug(logTag, "search collapse");
                // Collapsing clears the fragment's search and refreshes it, but only on a
                // list_video page; searchQuery itself is left as it was.
                ContentListFragment fragment = adapter.getFragment(currentPosition);
                if (fragment != null && fragment.getContents().getType() == ContentType.list_video) {
                    fragment.clearSearch();
                    fragment.onRefresh();
                }
                return true; // Return true to collapse action view
            }
        });

        View clearSearch = searchView.findViewById(android.support.v7.appcompat.R.id.search_close_btn);
        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug(logTag, "search clear");
                // The clear button only resets the text and the stored query; the list stays
                // filtered until a new submit or a collapse.
                searchEditText.setText("");
                searchQuery = "";
            }
        });

        return true;
    }

    private void updateMenuVisibility(MultiTab.Tab item) {
        // The search item is visible only for list_video tabs and hidden for every other type.
        if (item.getType() == ContentType.list_video) {
            searchMenuItem.setVisible(true);
        } else {
            searchMenuItem.setVisible(false);
        }
    }

    private void loadTabs() {
        ContentRequest contentRequest = (ContentRequest) getIntent().getSerializableExtra("endpoint");
        // Without the request extra there is nothing to load, so the screen closes.
        if (contentRequest == null) {
            finish();
            return;
        }

        Response.Listener onSuccess = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.debug(logTag, response.toString());
                try {
                    // Only "ok" and "error" are acted on; any other status adds no tabs, yet still
                    // reaches the analytics call and hides the loading view.
                    String status = response.getString("status");
                    if (status.equalsIgnoreCase("ok")) {
                        JSONObject results = response.getJSONObject("results");
                        categories = MultiTab.parse(results);
                        List<MultiTab.Tab> tabList = categories.getTabs();
                        // The default tab is 1-based: a value of 3 selects index 2, which fires
                        // onPageSelected(2) and starts the third page.
                        int defaultTab = categories.getDefaultTab();
                        for (MultiTab.Tab tabItem : tabList) {
                            adapter.addPage(tabItem.getTitle(), tabItem);
                        }

                        try {
                            // Selecting index 0 on a pager already at 0 may not fire
                            // onPageSelected, so the first tab's menu state and start() are
                            // applied here directly.
                            if (defaultTab == 1) {
                                MultiTab.Tab init = tabList.get(0);
                                updateMenuVisibility(init);

                                Initializable initializable = (Initializable) adapter.instantiateItem(viewPager, 0);
                                if (initializable != null) {
                                    initializable.start();
                                }
                            }

                            // the default tab is 1-based
                            viewPager.setCurrentItem(defaultTab - 1);

                        } catch (Exception e) {
                            // A failure while selecting the default tab is swallowed, so the pages
                            // added above remain.
                            e.printStackTrace();
                        }


                    } else if (status.equalsIgnoreCase("error")) {
                        JSONObject error = response.getJSONObject("error");
                        // Falls back to the default_alert string when the error object has no
                        // message.
                        String message = error.has("message") ? error.getString("message") : Application.getInstance().getString(R.string.default_alert);
                        Dialog2.DialogButtonListener listener = new Dialog2.DialogButtonListener() {
                            @Override
                            public void onButtonClick(Dialog2 dialog2) {
                                try {
                                    dialog2.dismiss();
                                    // Confirming the alert also closes the activity, since there
                                    // are no tabs to show.
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        MessageDialog dialog = new MessageDialog(1,
                                Application.getInstance().getString(R.string.dialog_title_alert),
                                message);
                        Application.getInstance().showDialog(MultiTabActivity.this,
                                dialog, Application.getInstance().getString(R.string.dialog_ok_btn), listener);
                    }

                    try {
                        // Sent for both "ok" and "error" replies; its own try keeps an analytics
                        // failure, including a null categories, from reaching the outer handler.
                        AnalyticsTracker.getInstance().sendEventWithExtra(AnalyticsTracker.pages,
                                AnalyticsTracker.multitabPage, AnalyticsTracker.menuId, "title_name- " + categories.getTitle());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The loading view is hidden even when parsing fails, but the error view is
                    // not shown in that case.
                    loadingView.setVisibility(View.GONE);
                }

            }
        };

        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                Logger.error(logTag, e.toString());
                loadingView.setVisibility(View.GONE);
                String error_message = "Unknown Error!";
                // Timeouts and connection failures get localized text; other errors use their own
                // message, and "Unknown Error!" is used when that message is null.
                if (e instanceof TimeoutError) {
                    error_message = Application.getInstance().getString(R.string.error_timeout);
                } else if (e instanceof NoConnectionError || e instanceof NetworkError) {
                    error_message = Application.getInstance().getString(R.string.no_internet_connection);
                } else if (e.getMessage() != null) {
                    error_message = e.getMessage();
                }
                errorView.setErrorSubtitle(error_message);
                errorView.setVisibility(View.VISIBLE);
            }
        };

        // The URL is taken from the ContentRequest as is, with no parameters added to it.
        String endpoint = contentRequest.getUrl();

        // A missing account state counts as ACCOUNT_GUEST. Only ACCOUNT_SIGNED_IN sends session credentials.
        String state = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
                Application.getInstance().getString(R.string.account_state_prop),
                PropertyDao.ACCOUNT_GUEST);

        // Any state other than ACCOUNT_SIGNED_IN, compared ignoring case, takes the GET branch
        // below.
        if (state.equalsIgnoreCase(PropertyDao.ACCOUNT_SIGNED_IN)) {
            String username = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
                    Application.getInstance().getString(R.string.account_username_prop),
                    "");

            String user_id = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
                    Application.getInstance().getString(R.string.account_user_id_prop),
                    "");

            String sessionId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
                    Application.getInstance().getString(R.string.account_session_id_prop),
                    "");
            // Each field falls back to an empty string when its property is absent, so all three
            // keys are always posted.
            ImmutableMap postParams = ImmutableMap.builder()
                    .put("username", username)
                    .put("user_id", user_id)
                    .put("session_id", sessionId)
                    .build();
            // The success listener is wrapped in a SessionErrorListener, while errors go straight
            // to onError.
            ApiManager.getInstance().postForm(logTag, endpoint, new SessionErrorListener(this, onSuccess), onError, postParams);
        } else {
            // Requests without an account state of ACCOUNT_SIGNED_IN are a plain GET with no parameters or
            // headers.
            ApiManager.getInstance().getForm(logTag, endpoint, new SessionErrorListener(this, onSuccess), onError, Collections.EMPTY_MAP, Collections.EMPTY_MAP);
        }
    }

    public void loadPersistentBanner() {
        try {
            // The banner loads only when the "multiTab" status equals 1; any exception, including
            // a missing config, is swallowed and no banner is shown.
            if (AdManager.getInstance().getPersistentBannerConfig().getStatus("multiTab") == 1) {
                AdManager.getInstance().loadPersistentBanner(MultiTabActivity.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These lifecycle overrides only delegate to the superclass.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
