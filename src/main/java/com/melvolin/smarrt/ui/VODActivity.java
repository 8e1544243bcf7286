/*
 * Shows a paged, searchable list of video and ad items that it fetches from a server as JSON.
 * loadFromIntent picks the source from the launching intent: a ready ContentItem, a category
 * endpoint that is first resolved into a ContentItem, or a bare list endpoint. loadVideos posts
 * the stored user credentials, plus any active search text, to the endpoint and turns the "list"
 * array into items for FeedAdapter. It caches first pages and records next_page so that scrolling
 * can append more. Search, pull-to-refresh, the error view's retry and a sign-in result all lead
 * back into loadVideos or loadSearchResults. Those two methods share nextPageEndpoint, hasNextPage
 * and lastContentType, and both switch the same list, empty-text and loading views.
 */
package com.melvolin.smarrt.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.a.a.n;
import com.a.a.r;
import com.a.a.s;
import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.service2.AdManager;
import com.melvolin.smarrt.service2.AnalyticsTracker;
import com.melvolin.smarrt.service2.ApiManager;
import com.melvolin.smarrt.service2.PageHistoryCache;
import com.melvolin.smarrt.network.SessionErrorListener;
import com.melvolin.smarrt.ui.adapter2.FeedAdapter;
import com.melvolin.smarrt.ui.content2.BaseStackActivity;
import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.ui.content2.ContentType;
import com.melvolin.smarrt.ui.content.AdItem;
import com.melvolin.smarrt.ui.content.AdItem2;
import com.melvolin.smarrt.ui.content.ContentItem;
import com.melvolin.smarrt.ui.content.Item;
import com.melvolin.smarrt.ui.widget.Dialog2;
import com.melvolin.smarrt.ui.widget.MessageDialog;
import com.melvolin.smarrt.ui.widget.RecyclerSetup;
import com.melvolin.smarrt.util.AppUtils;
import com.melvolin.smarrt.util.Logger;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.xip.errorview.ErrorView;

/**
 * Implements OnRefreshListener so that the swipe container, wired in onCreate, calls onRefresh on
 * this activity.
 */
public class VODActivity extends BaseStackActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Serves both as the log tag and as the request tag passed to ApiManager for every request
     * made here.
     */
    private final String tag = VODActivity.class.getSimpleName();
    /**
     * Request code for the sign-in screen; onActivityResult compares against this.requestCode
     * because its own parameter of the same name shadows the field.
     */
    private final int requestCode = 100;
    private FeedAdapter adapter;
    private RecyclerView videoList;
    private Toolbar toolbar;
    private TextView titleText;
    private TextView noVideoText;
    /**
     * The list currently shown. Refresh and search-collapse reload its content URL, and its
     * category id chooses the search URL; it stays null until loadFromIntent or the category
     * response sets it.
     */
    private ContentItem listVideo;
    private ErrorView errorView;
    private SwipeRefreshLayout swipeRefresh;
    private View loadingView;
    /**
     * Set true when loadVideos starts and set false by its success and error callbacks.
     */
    private boolean loading = false;
    /**
     * URL of the following page taken from the last response; it is read by the load-more listener
     * only while hasNextPage is true.
     */
    private String nextPageEndpoint;
    private boolean hasNextPage = false;
    private EditText searchEdit;
    /**
     * Starts as "", becomes null when the search view collapses and "" when the clear button is
     * pressed; loadVideos treats null and empty alike as no search.
     */
    private String searchQuery = "";
    private InputMethodManager inputMethodManager;

    /**
     * Stores the item under "listvideo", the first key loadFromIntent checks; it is read back with
     * getSerializableExtra, so ContentItem has to travel as a Serializable.
     */
    public static Intent createIntent(Context context, ContentItem listVideo) {
        Intent i = new Intent(context, VODActivity.class);
        i.putExtra("listvideo", listVideo);
        return i;
    }

    /**
     * The action string becomes the extra key. loadFromIntent only recognises
     * "endpoint_video_category" and "endpoint_list_video", and any other key makes the activity
     * finish at once.
     */
    public static Intent createEndpointIntent(Context context, String action, ContentRequest endpoint) {
        Intent i = new Intent(context, VODActivity.class);
        i.putExtra(action, endpoint);
        return i;
    }

    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Only a non-empty query that differs from the current one, ignoring case, starts a
            // search; for example, submitting "Cats" right after "cats" does nothing.
            if (!TextUtils.isEmpty(query) &&
                    (searchQuery == null || !searchQuery.equalsIgnoreCase(query))) {
                Logger.debug(tag, "search submit -- "+query);

                searchQuery = query;
                loadSearchResults(query);
            }
            // Returns true in every case so the SearchView treats the submit as handled by this
            // listener.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Typing alone never triggers a request; searching happens only on submit.
            return true;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the sign-in result is handled: OK reloads everything from the intent with the new
        // session, CANCELED closes the screen, and any other code is ignored.
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                loadFromIntent();
            }
            if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vod_list);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        noVideoText = (TextView) findViewById(R.id.no_video);
        errorView = (ErrorView) findViewById(R.id.error_view);
        videoList = (RecyclerView) findViewById(R.id.video_list_content);
        // The recycler is set up before the adapter is created, because the adapter takes the list
        // view in its constructor.
        RecyclerSetup.setup(this, videoList);

        loadingView = findViewById(R.id.shimmering_loading);
        adapter = new FeedAdapter(this, videoList);
        adapter.setOnLoadMoreListener(new FeedAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // More pages load only when the last response supplied a next_page and the network
                // is up. The loading row is added before the request, and isNextPage=true makes
                // the results append instead of replacing.
                if (nextPageEndpoint != null && hasNextPage) {
                    if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                        adapter.addLoadingItem();
                        loadVideos(nextPageEndpoint, true);
                    }
                }
            }
        });
        videoList.setAdapter(adapter);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) toolbar.findViewById(R.id.text_bar);
        setSupportActionBar(toolbar);

        // The title bar is replaced by titleText inside the toolbar, so the built-in title is
        // switched off and blanked.
        Application.getInstance().applyTransparentWindow(this);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Default heading until an intent item or a response supplies a title; loadVideos later
        // overwrites it only while it still reads "video".
        titleText.setText(getString(R.string.video_title));
        toolbar.findViewById(R.id.text_bar).setVisibility(View.VISIBLE);
        toolbar.findViewById(R.id.logo_bar).setVisibility(View.GONE);

        // Retry runs the whole of loadFromIntent again, so a category intent resolves its category
        // again before the list is loaded.
        errorView.setOnRetryListener(new tr.xip.errorview.c_2() {
            @Override
            public void a() {
                loadFromIntent();
            }
        });

        swipeRefresh.setOnRefreshListener(this);

        // Runs only after every view and listener above is assigned, because its callbacks use
        // them.
        loadFromIntent();

        try {
            // The banner loads only when the "vodList" status equals 1. Any exception from the ad
            // configuration is caught so that it cannot stop the screen from opening.
            if (AdManager.getInstance().getPersistentBannerConfig().getStatus("vodList") == 1) {
                AdManager.getInstance().loadPersistentBanner(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the extras in a fixed order and the first match wins: "listvideo", then
     * "endpoint_video_category", then "endpoint_list_video"; with none of them the activity
     * finishes.
     */
    private void loadFromIntent() {
        if (getIntent().hasExtra("listvideo")) {
            listVideo = (ContentItem) getIntent().getSerializableExtra("listvideo");
            titleText.setText(listVideo.getTitle());

            // The item already carries its title and content URL, so the first page is requested
            // directly.
            loadVideos(listVideo.getContentUrl(), false);
        } else if (getIntent().hasExtra("endpoint_video_category")) {
            final ContentRequest endpointVideoCategory =
                    (ContentRequest) getIntent().getSerializableExtra("endpoint_video_category");

            // Success callback for the category lookup; the list itself loads only after "results"
            // has been turned into listVideo.
            final n.b_2<JSONObject> success = new n.b_2<JSONObject>() {
                @Override
                public void a(final JSONObject json) {
                    Logger.debug(tag, json.toString());

                    loadingView.setVisibility(View.GONE);

                    try {
                        final String status = json.getString("status");
                        // Status is compared ignoring case. Any status other than "ok" or "error"
                        // only hides the loading view.
                        if (status.equalsIgnoreCase("ok")) {
                            final JSONObject result = json.getJSONObject("results");

                            listVideo = ContentItem.fromJson(result);
                            titleText.setText(listVideo.getTitle());

                            // The list request is posted rather than made inline, so it runs after
                            // this callback has returned.
                            Application.getInstance().postToMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadVideos(listVideo.getContentUrl(), false);
                                }
                            });
                        } else if (status.equalsIgnoreCase("error")) {
                            final JSONObject error = json.getJSONObject("error");

                            // The server's message is used when present; otherwise the default
                            // alert text is shown.
                            String message = error.has("message") ? error.getString("message") : Application.getInstance().getString(R.string.default_alert);
                            Dialog2.DialogButtonListener positiveListener = new Dialog2.DialogButtonListener() {
                                @Override
                                public void onClick(Dialog2 dialog) {
                                    try {
                                        dialog.dismiss();

                                        // Code 2002 opens sign-in for a result, which
                                        // onActivityResult turns into a reload; code 2001 closes
                                        // the screen; any other code just dismisses the dialog.
                                        if (error.getInt("code") == 2002) {
                                            Intent signInIntent = SignInActivity.createIntentForResult(VODActivity.this, true);
                                            startActivityForResult(signInIntent, requestCode);
                                        } else if (error.getInt("code") == 2001) {
                                            finish();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };

                            MessageDialog messageDialog = new MessageDialog(1,
                                    Application.getInstance().getString(R.string.dialog_title_alert),
                                    message);
                            Application.getInstance().showDialog(VODActivity.this, messageDialog,
                                    Application.getInstance().getString(R.string.dialog_ok_btn), positiveListener);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs even when parsing throws, so the loading view never stays up after
                        // a response.
                        loadingView.setVisibility(View.GONE);
                    }
                }
            };

            // Chooses the error text by the class of the error object: r gets the timeout text, j
            // or h get the no-connection text, anything else uses its own message or "Unknown
            // Error!".
            n.a_2 error = new n.a_2() {
                @Override
                public void a(s error) {
                    Logger.error(tag, error.toString());

                    loadingView.setVisibility(View.GONE);
                    String msg = "Unknown Error!";
                    if (error instanceof r)
                        msg = Application.getInstance().getString(R.string.error_timeout);
                    else if (error instanceof com.a.a.j || error instanceof com.a.a.h)
                        msg = Application.getInstance().getString(R.string.no_internet_connection);
                    else if (error.getMessage() != null)
                        msg = error.getMessage();
                    errorView.setErrorSubtitle(msg);
                    errorView.setVisibility(View.VISIBLE);
                }
            };

            // The category is fetched with a GET and empty maps, so no credentials are attached.
            // The success callback is handed over wrapped in a SessionErrorListener.
            ApiManager.getInstance().getForm(tag, endpointVideoCategory.getUrl(), new SessionErrorListener(this,
                            success),
                    error,
                    Collections.emptyMap(), Collections.emptyMap());
        } else if (getIntent().hasExtra("endpoint_list_video")) {
            final ContentRequest endpointListVideo =
                    (ContentRequest) getIntent().getSerializableExtra("endpoint_list_video");

            // A placeholder item with an empty title gives refresh and search-collapse a content
            // URL; the on-screen title stays at the default video_title text.
            listVideo = new ContentItem(ContentType.list_video, "", endpointListVideo.getUrl());
            Application.getInstance().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    loadVideos(endpointListVideo.getUrl(), false);
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Requests one page of the list. isNextPage=false replaces the adapter contents, and only such
     * first pages are cached; isNextPage=true appends. Before the network call it may show a
     * cached copy of the page.
     */
    private void loadVideos(final String endpoint, final boolean isNextPage) {
        loading = true;
        final n.b_2<JSONObject> success = new n.b_2<JSONObject>() {
            @Override
            public void a(final JSONObject json) {
                Logger.debug(tag, json.toString());

                try {
                    final String status = json.getString("status");
                    if (status.equalsIgnoreCase("ok")) {
                        final JSONObject result = json.getJSONObject("results");

                        // The title is replaced only while it still reads "video" in any case, so
                        // a title already set from the intent or the category is kept.
                        if (titleText.getText().toString().equalsIgnoreCase("video")) {
                            if (result.has("title"))
                                titleText.setText(result.getString("title"));
                        }

                        // Saved on listVideo so that loadSearchResults can build the category part
                        // of its URL; without it, search falls back to "0".
                        if (result.has("category_id")) {
                            listVideo.setCategoryId(result.getString("category_id"));
                        }

                        JSONArray list = result.getJSONArray("list");
                        final ArrayList<Item> items = new ArrayList<>();
                        if (list.length() > 0) {
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject j = list.getJSONObject(i);
                                ContentType typeItem = ContentType.getTypeContent(j.getString("type_item"));
                                Item item = null;
                                // Videos and "ad" entries are always kept. ad_banner and
                                // ad_native_feed are kept only right after a kept video. For
                                // video, banner, banner the second banner is dropped; for video,
                                // unknown, banner the banner is kept, because unknown types are
                                // skipped without changing lastContentType.
                                if (typeItem == ContentType.video_streaming) {
                                    item = ContentItem.fromJson(j);

                                } else if (typeItem == ContentType.ad) {
                                    item = AdItem.parseAd(j);

                                } else if ((typeItem == ContentType.ad_banner
                                        && (lastContentType == ContentType.video_streaming))
                                        || (typeItem == ContentType.ad_native_feed
                                        && (lastContentType == ContentType.video_streaming))) {
                                    item = AdItem2.fromJson(j);
                                }

                                if (item != null) {
                                    // lastContentType is not reset here, only in
                                    // loadSearchResults, so the previous page's last kept item
                                    // decides whether a banner at the top of the next page is
                                    // kept.
                                    lastContentType = typeItem;
                                    items.add(item);
                                }
                            }

                            // Only first pages with at least one entry are cached, under the md5
                            // of the endpoint, and the whole raw response is stored.
                            if (!isNextPage) {
                                String cacheKey = AppUtils.md5(endpoint);
                                PageHistoryCache.getInstance().saveTaggedEntry(cacheKey, endpoint, json.toString());
                            }
                        }

                        // A missing or non-object next_page ends paging. nextPageEndpoint keeps its
                        // old value then, which is why onLoadMore checks hasNextPage as well.
                        if (result.has("next_page") && result.get("next_page") instanceof JSONObject) {
                            ContentRequest nextPage = ContentRequest.fromJson(result.getJSONObject("next_page"));
                            nextPageEndpoint = nextPage.getUrl();
                            hasNextPage = true;
                        } else {
                            hasNextPage = false;
                        }

                        Application.getInstance().postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // A first page with no kept items shows the empty text instead of
                                // the list. A next page always goes to setItems, even when it kept
                                // no items, so the list stays visible.
                                if (items.size() != 0 || isNextPage) {
                                    adapter.setItems(items, isNextPage);
                                    videoList.setVisibility(View.VISIBLE);
                                    noVideoText.setVisibility(View.GONE);
                                } else {
                                    videoList.setVisibility(View.GONE);
                                    noVideoText.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    } else if (status.equalsIgnoreCase("error")) {
                        // Any error response ends paging, so onLoadMore stops requesting further
                        // pages.
                        nextPageEndpoint = null;
                        hasNextPage = false;

                        final JSONObject error = json.getJSONObject("error");
                        final int code = error.getInt("code");

                        // Code 2000 shows no dialog at all; every other code shows an alert, whose
                        // OK button follows the same 2002/2001 handling as the category lookup.
                        if (code != 2000) {
                            String message = error.has("message") ? error.getString("message") : Application.getInstance().getString(R.string.default_alert);
                            Dialog2.DialogButtonListener positiveListener = new Dialog2.DialogButtonListener() {
                                @Override
                                public void onClick(Dialog2 dialog) {
                                    try {
                                        dialog.dismiss();

                                        if (code == 2002) {
                                            Intent signInIntent = SignInActivity.createIntentForResult(VODActivity.this, true);
                                            startActivityForResult(signInIntent, requestCode);
                                        } else if (code == 2001) {
                                            finish();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };

                            MessageDialog messageDialog = new MessageDialog(1,
                                    Application.getInstance().getString(R.string.dialog_title_alert),
                                    message);
                            Application.getInstance().showDialog(VODActivity.this, messageDialog,
                                    Application.getInstance().getString(R.string.dialog_ok_btn), positiveListener);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success, error status and parse failure alike, clearing the flag,
                    // the error view, the refresh spinner and the loading view.
                    loading = false;
                    errorView.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                    loadingView.setVisibility(View.GONE);
                }
            }
        };

        // On a request failure the items already in the adapter stay, and the error view is shown
        // with a subtitle chosen as in the category lookup.
        n.a_2 error = new n.a_2() {
            @Override
            public void a(s error) {
                Logger.error(tag, error.toString());

                swipeRefresh.setRefreshing(false);
                loadingView.setVisibility(View.GONE);

                String msg = "Unknown Error!";
                if (error instanceof r)
                    msg = Application.getInstance().getString(R.string.error_timeout);
                else if (error instanceof com.a.a.j || error instanceof com.a.a.h)
                    msg = Application.getInstance().getString(R.string.no_internet_connection);
                else if (error.getMessage() != null)
                    msg = error.getMessage();
                errorView.setErrorSubtitle(msg);
                errorView.setVisibility(View.VISIBLE);
                loading = false;
            }
        };

        // Show the cached page, if any, while the fresh request runs
        if (adapter.isEmpty()) {
            // The cache is read only when the adapter is empty, and only video_streaming entries
            // are shown from it, never ads. The refresh spinner then stays on until the fresh
            // response arrives.
            try {
                final JSONObject cacheData = PageHistoryCache.getInstance().getCachedJson(endpoint);
                if (cacheData != null) {
                    JSONArray list = cacheData.getJSONObject("results").getJSONArray("list");
                    final ArrayList<Item> cachedItems = new ArrayList<>();
                    // A cached page with an empty list shows nothing and also leaves the loading
                    // view hidden.
                    if (list.length() > 0) {
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject j = list.getJSONObject(i);
                            ContentType typeItem = ContentType.getTypeContent(j.getString("type_item"));
                            if (typeItem == ContentType.video_streaming) {
                                ContentItem item = ContentItem.fromJson(j);
                                cachedItems.add(item);
                            }
                        }

                        adapter.setItems(cachedItems, false);
                        videoList.setVisibility(View.VISIBLE);
                        noVideoText.setVisibility(View.GONE);

                        swipeRefresh.setRefreshing(true);
                    }
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                // Unreadable cached JSON is treated like a missing entry, and the loading view is
                // shown instead.
                loadingView.setVisibility(View.VISIBLE);
            }
        }

        // Each value falls back to "" when it has not been stored for the global user, so a
        // request is still sent without a stored session.
        String username = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_username_prop), "");
        String userId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_user_id_prop), "");
        String sessionId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_session_id_prop), "");

        com.google.a.b.n.a_2 paramsBuilder = com.google.a.b.n.i()
                .b("username", username)
                .b("user_id", userId)
                .b("session_id", sessionId);

        // Adding the active search text here means later pages, and refreshes made while a search
        // is active, stay filtered by it.
        if (searchQuery != null && !searchQuery.isEmpty()) {
            paramsBuilder.b("search", searchQuery);
        }

        com.google.a.b.n params = paramsBuilder.b();

        ApiManager.getInstance().postForm(tag,
                endpoint,
                new SessionErrorListener(this, success),
                error,
                params);
    }

    /**
     * Searches inside the current category and always replaces the adapter contents. Its next_page
     * feeds the same paging fields as loadVideos, so further result pages load through loadVideos,
     * which resends searchQuery.
     */
    private void loadSearchResults(final String query) {
        final n.b_2<JSONObject> success = new n.b_2<JSONObject>() {
            @Override
            public void a(final JSONObject json) {
                Logger.debug(tag, json.toString());

                try {
                    final String status = json.getString("status");
                    if (status.equalsIgnoreCase("ok")) {
                        final JSONObject result = json.getJSONObject("results");

                        JSONArray list = result.getJSONArray("list");
                        final ArrayList<Item> items = new ArrayList<>();

                        if (list.length() > 0) {
                            // Resetting lastContentType makes an ad_banner or ad_native_feed at
                            // the top of the results be dropped unless a video comes before it.
                            lastContentType = null;
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject j = list.getJSONObject(i);

                                ContentType typeItem = ContentType.getTypeContent(j.getString("type_item"));
                                Item item = null;
                                if (typeItem == ContentType.video_streaming) {
                                    item = ContentItem.fromJson(j);
                                } else if (typeItem == ContentType.ad) {
                                    item = AdItem.parseAd(j);
                                } else if ((typeItem == ContentType.ad_banner
                                        && (lastContentType == ContentType.video_streaming))
                                        || (typeItem == ContentType.ad_native_feed
                                        && (lastContentType == ContentType.video_streaming))) {
                                    item = AdItem2.fromJson(j);
                                }

                                if (item != null) {
                                    lastContentType = typeItem;
                                    items.add(item);
                                }
                            }
                        }

                        if (result.has("next_page") && result.get("next_page") instanceof JSONObject) {
                            ContentRequest nextPage = ContentRequest.fromJson(result.getJSONObject("next_page"));
                            nextPageEndpoint = nextPage.getUrl();
                            hasNextPage = true;
                        } else {
                            hasNextPage = false;
                        }

                        Application.getInstance().postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // Unlike loadVideos, an empty result always shows the empty text,
                                // because paging is not involved here.
                                if (items.size() != 0) {
                                    adapter.setItems(items, false);
                                    videoList.setVisibility(View.VISIBLE);
                                    noVideoText.setVisibility(View.GONE);
                                } else {
                                    videoList.setVisibility(View.GONE);
                                    noVideoText.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    } else if (status.equalsIgnoreCase("error")) {
                        final JSONObject error = json.getJSONObject("error");
                        final int code = error.getInt("code");
                        // Only code 2000 changes the view, to the empty text. Other error codes
                        // show no dialog, and the current list stays.
                        if (code == 2000) {
                            videoList.setVisibility(View.GONE);
                            noVideoText.setVisibility(View.VISIBLE);
                        }
                    }

                    // searchEdit comes from onCreateOptionsMenu. The keyboard is hidden only when
                    // parsing gets this far; an exception earlier leaves it open.
                    inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    loading = false;
                    errorView.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                    loadingView.setVisibility(View.GONE);
                    loading = false;
                }
            }
        };

        n.a_2 error = new n.a_2() {
            @Override
            public void a(s error) {
                Logger.error(tag, error.toString());

                swipeRefresh.setRefreshing(false);
                loadingView.setVisibility(View.GONE);

                String msg = "Unknown Error!";
                if (error instanceof r)
                    msg = Application.getInstance().getString(R.string.error_timeout);
                else if (error instanceof com.a.a.j || error instanceof com.a.a.h)
                    msg = Application.getInstance().getString(R.string.no_internet_connection);
                else if (error.getMessage() != null)
                    msg = error.getMessage();
                errorView.setErrorSubtitle(msg);
                errorView.setVisibility(View.VISIBLE);
                loading = false;
            }
        };

        String username = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_username_prop), "");
        String userId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_user_id_prop), "");
        String sessionId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_session_id_prop), "");
        // Falls back to "0" when no list is loaded yet or the list response had no category_id.
        String catId = (listVideo != null && listVideo.getCategoryId() != null) ? listVideo.getCategoryId() : "0";

        com.google.a.b.n.a_2 paramsBuilder = com.google.a.b.n.i()
                .b("username", username)
                .b("user_id", userId)
                .b("session_id", sessionId)
                .b("search", query);
        com.google.a.b.n params = paramsBuilder.b();

        // The spinner stays on until a callback turns it off; no cached page is shown for
        // searches.
        swipeRefresh.setRefreshing(true);

        String wlId = getString(R.string.white_label_id);
        // Builds the URL from the search base, the white-label id and the category; for category
        // "12" the path ends in "/<white-label id>/12".
        String endpoint = ApiManager.getInstance().videoSearchUrl + "/" + wlId + "/" + catId;
        ApiManager.getInstance().postForm(tag,
                endpoint,
                new SessionErrorListener(this, success),
                error,
                params);

        // Logged after the request is sent; any failure while logging is caught and does not
        // affect the search.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("search_term", query);
            AnalyticsTracker.getInstance().logFirebaseEvent("search", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        Logger.debug(tag, "Swipe refresh..");

        swipeRefresh.setRefreshing(true);
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                Application.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listVideo != null && listVideo.getContentUrl() != null)
                            loadVideos(listVideo.getContentUrl(), false);
                        else
                            swipeRefresh.setRefreshing(false);
                    }
                }, 1000);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Kind of the last item kept while parsing. It is shared by loadVideos and loadSearchResults,
     * and it stays null until the first item is kept.
     */
    ContentType lastContentType = null;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_video, menu);


        // searchItem and the SearchView both come from the same action_search item; the item is
        // used for expand and collapse, the view for text input.
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        // Stored for restoring text on expand, clearing it, and hiding the keyboard after search
        // results arrive.
        searchEdit = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEdit.setHintTextColor(getResources().getColor(R.color.white));

        searchView.setSearchableInfo(((SearchManager) getSystemService(Context.SEARCH_SERVICE)).getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(queryListener);
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                Logger.debug(tag, "search expand -- "+searchQuery);

                // Reopening search puts the last submitted query back into the field.
                if (!TextUtils.isEmpty(searchQuery)) {
                    searchEdit.setText(searchQuery);
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                Logger.debug(tag, "search collapse");

                // Collapsing clears the search (searchQuery becomes null) and reloads the first
                // unfiltered page with the spinner on; with no list loaded nothing is reloaded.
                if (listVideo != null) {
                    searchQuery = null;

                    swipeRefresh.setRefreshing(true);
                    loadVideos(listVideo.getContentUrl(), false);
                }
                return true;
            }
        });

        searchView.findViewById(R.id.search_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug(tag, "search clear");

                // Clears the text and the stored query without reloading, so submitting the same
                // word again afterwards starts a new search.
                searchEdit.setText("");
                searchQuery = "";
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity; every other item is also reported as handled, because the
        // method returns true for all of them.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {
                finish();
                break;
            }
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
