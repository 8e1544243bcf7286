/*
 * Shows one tab's feed in a swipe-refreshable recycler list, fetches further pages from the server
 * as the user scrolls, and can run a search in place of the feed. The view setup wires the
 * adapter's load-more callback, the swipe-refresh listener and the error view's retry to loadPage.
 * loadPage posts a form with the stored user and session values and hands an "ok" response to
 * showResults, which turns each entry of the "list" array into an Item by its "type_item" and
 * gives the items to the adapter on the main thread. search takes the same route with its own
 * parsing and error display. The fields nextPage, refreshPage, loading, searchQuery and
 * lastContentType are shared by these paths, and start relies on the adapter and contents set up
 * by the view setup.
 */
package com.melvolin.smarrt.ui;

import android.os.Bundle;
import android.support.v4.app.i;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.a.a.h;
import com.a.a.j;
import com.a.a.n;
import com.a.a.r;
import com.a.a.s;
import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.network.Initializable;
import com.melvolin.smarrt.network.SessionErrorListener;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.service2.AnalyticsTracker;
import com.melvolin.smarrt.service2.ApiManager;
import com.melvolin.smarrt.service2.PageHistoryCache;
import com.melvolin.smarrt.ui.adapter2.FeedAdapter;
import com.melvolin.smarrt.ui.content.AdItem;
import com.melvolin.smarrt.ui.content.AdItem2;
import com.melvolin.smarrt.ui.content.CardView2;
import com.melvolin.smarrt.ui.content.ContentItem;
import com.melvolin.smarrt.ui.content.Deeplink;
import com.melvolin.smarrt.ui.content.Item;
import com.melvolin.smarrt.ui.content.MenuCard;
import com.melvolin.smarrt.ui.content.MultiTab;
import com.melvolin.smarrt.ui.content.NextQuestion;
import com.melvolin.smarrt.ui.content.QuestionSummary;
import com.melvolin.smarrt.ui.content.UploadMenu;
import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.ui.content2.ContentType;
import com.melvolin.smarrt.ui.widget.RecyclerSetup;
import com.melvolin.smarrt.util.AppUtils;
import com.melvolin.smarrt.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.xip.errorview.ErrorView;
import tr.xip.errorview.c;

/**
 * Serves as the swipe-refresh listener through onRefresh and implements start for Initializable.
 */
public class ContentListFragment extends i implements SwipeRefreshLayout.OnRefreshListener, Initializable {

    /**
     * Used both as the log tag and as the tag passed to every ApiManager.postForm call made here.
     */
    private static final String TAG = "b";

    public RecyclerView recyclerView;
    private TextView emptyView;
    private FeedAdapter adapter;
    private MultiTab.Tab contents;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Set to true when a page request starts. It is cleared at once on a network error, and two
     * seconds after any parsed response.
     */
    private boolean loading = false;
    /**
     * Records whether start has already handed the tab's own children to the adapter. It is reset
     * in y(), so the next start fills the adapter again.
     */
    private boolean initialLoaded = false;

    /**
     * Request for the following page. While it is null, load-more only shows a loading row and
     * removes it one second later. Every "ok" response rewrites it, and an "error" status clears
     * it.
     */
    private ContentRequest nextPage;
    /**
     * First-page request that swipe refresh reloads. It comes only from the tab's getFirstPage.
     */
    private ContentRequest refreshPage;

    private ErrorView errorView;
    /**
     * Set by search and sent as the "search" parameter on later loadPage calls until clearSearch
     * sets it to null.
     */
    private String searchQuery;


    /**
     * Type of the last item kept while parsing a list. An ad_banner or ad_native_feed entry is
     * kept only right after a kept video_streaming item.
     */
    ContentType lastContentType = null;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.multi_tab_fragment, container, false);

        Bundle args = h();

        recyclerView = (RecyclerView) view.findViewById(R.id.list_content);
        RecyclerSetup.setup(l(), recyclerView);
        emptyView = (TextView) view.findViewById(R.id.no_video);
        errorView = (ErrorView) view.findViewById(R.id.error_view);

        // for keep instance recycler view
        if (adapter == null) {
            // The "contents" argument must hold a MultiTab.Tab, because contents is dereferenced
            // on the next lines.
            contents = (MultiTab.Tab) args.getSerializable("contents");

            adapter = new FeedAdapter(l(), recyclerView);
            // Only non-null pages overwrite the fields, so a page set earlier is kept when the tab
            // has none.
            if (contents.getNextPage() != null) nextPage = contents.getNextPage();
            if (contents.getFirstPage() != null) refreshPage = contents.getFirstPage();
        }

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);

        // With a next page and a network, this adds a loading row and calls loadPage with
        // more=true and cache=false. Otherwise the row is shown for one second, then removed and
        // the adapter's loading state is cleared.
        adapter.setOnLoadMoreListener(new FeedAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (nextPage != null && AppUtils.isNetworkAvailable(l())) {
                    adapter.addLoadingItem();
                    loadPage(nextPage, true, false);
                }
                else {
                    adapter.addLoadingItem();
                    Application.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Exceptions from the delayed removal are only printed.
                            try {
                                adapter.removeLoadingItem();
                                adapter.setLoading(false);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, 1000);
                }
            }
        });

        recyclerView.setAdapter(adapter);

        // Retry reloads the tab's first page with more=false and no caching.
        errorView.setOnRetryListener(new c() {
            @Override
            public void a() {
                loadPage(contents.getFirstPage(), false, false);
            }
        });

        // This runs on every view creation, not only when the adapter is new. A nextPage moved on
        // by earlier loads is reset to the tab's own next page whenever the tab has one.
        if (contents.getNextPage() != null) nextPage = contents.getNextPage();
        if (contents.getFirstPage() != null) refreshPage = contents.getFirstPage();

        return view;
    }



    @Override
    public void onRefresh() {
        Logger.debug(TAG, "Swipe refresh..");
        // The spinner starts at once. The reload itself is posted for one second later from a
        // background task.
        swipeRefreshLayout.setRefreshing(true);
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                Application.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh is the only caller that passes cache=true. When there is no
                        // refreshPage, the spinner is simply stopped.
                        if (refreshPage != null) {
                            loadPage(refreshPage, false, true);
                        }
                        else {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }, 1000);

                // After two seconds, the host is told to load its persistent banner when it is a
                // MultiTabActivity. Failures are only logged.
                if (l() instanceof MultiTabActivity) {
                    Application.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                MultiTabActivity activity = (MultiTabActivity) l();
                                activity.loadPersistentBanner();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, 2000);
                }
            }
        });
    }

    /**
     * Loads a page of content.
     * @param request page to load
     * @param more whether the items are appended to the list
     * @param cache whether a successful response is cached
     */
    private void loadPage(final ContentRequest request, final boolean more, final boolean cache) {
        // A null request returns before any state changes, so loading and the progress dialog are
        // untouched.
        if (request == null) return;
        loading = true;

        // An "ok" status caches the raw response if asked, then shows the results. An "error"
        // status clears nextPage, so load-more stops fetching. Any other status changes no list
        // state.
        n.b<JSONObject> responseListener = new n.b<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                Logger.debug(TAG, response.toString());
                try {
                    String status = response.getString("status");
                    if (status.equalsIgnoreCase("ok")) {

                        // The raw response text is stored under the request URL, so each URL keeps
                        // one cached landing page.
                        if (cache && request != null) {
                            String id = request.getUrl();
                            PageHistoryCache.getInstance().saveLandingPageEvent(id, response.toString());
                        }
                        showResults(response, more);
                    }
                    else if (status.equalsIgnoreCase("error")) {
                        nextPage = null;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // The finally block runs for every status and for parse failures, so progress
                    // and the spinner always stop. loading is cleared two seconds later rather
                    // than at once.
                    try {
                        Application.getInstance().dismissProgress(l());
                        swipeRefreshLayout.setRefreshing(false);
                        Application.getInstance().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loading = false;
                            }
                        }, 2000);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };

        // On a failed append, the loading row is removed and the adapter's loading state is
        // cleared. A failed replace only stops the spinner and progress.
        n.a errorListener = new n.a() {
            @Override
            public void a(s error) {
                Logger.error(TAG, error.toString());
                Application.getInstance().dismissProgress(l());
                swipeRefreshLayout.setRefreshing(false);
                if (more && adapter != null) {
                    adapter.removeLoadingItem();
                    adapter.setLoading(false);
                }
                loading = false;
            }
        };

        // Each value is read from PropertyDao under GLOBAL_USER and falls back to an empty string,
        // so the request is still sent without a stored session.
        String username = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, a(R.string.account_username_prop), "");
        String userId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, a(R.string.account_user_id_prop), "");
        String sessionId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, a(R.string.account_session_id_prop), "");

        Map<String, String> params = Collections.emptyMap();
        if (request != null) {
            com.google.a.b.n.a builder = com.google.a.b.n.i()
                    .b("white_label_id", Application.getInstance().getString(R.string.white_label_id))
                    .b("username", username)
                    .b("user_id", userId)
                    .b("session_id", sessionId);
            // The search key is added only while a query is active. This keeps paging through
            // search results tied to the same query.
            if (searchQuery != null) {
                builder.b("search", searchQuery);
            }
            params = builder.b();
        }
        // The progress dialog appears only when the adapter is empty. Paging and refresh of a
        // filled list rely on the loading row and the spinner instead.
        if (adapter.isEmpty()) Application.getInstance().showProgress(l(), null);
        // The response listener is wrapped in SessionErrorListener before it is passed to
        // postForm.
        ApiManager.getInstance().postForm(TAG, request.getUrl(), new SessionErrorListener(l(), responseListener), errorListener, params);
    }

    /**
     * Reads results.list and results.next_page. A missing key throws, the exception is caught at
     * the end, and then nothing is posted to the list.
     */
    private void showResults(JSONObject response, final boolean more) {

        try {
            final JSONObject results = response.getJSONObject("results");
            final JSONArray lists = results.getJSONArray("list");

            // next_page must be a JSON object to continue paging. An absent key, a JSON null or a
            // string all set nextPage to null.
            if (results.has("next_page") && results.get("next_page") instanceof JSONObject) {
                nextPage = ContentRequest.fromJson(results.getJSONObject("next_page"));
            }
            else {
                nextPage = null;
            }

            final ArrayList<Item> items = new ArrayList<Item>();

            // An empty list leaves lastContentType from the previous response. A non-empty one
            // resets it, so an ad at the start of a new page is dropped.
            if (lists.length() != 0) {
                lastContentType = null;
                for (int i = 0; i < lists.length(); i++) {
                    JSONObject listObj = lists.getJSONObject(i);
                    ContentType contentType = ContentType.getTypeContent(listObj.getString("type_item"));

                    Item item = null;


                    // Each known type has its own parser. Types not listed here, and ads that do
                    // not follow video_streaming, leave item null and are skipped.
                    if (contentType == ContentType.list_question_quiz) {
                        item = NextQuestion.fromJson(listObj);
                    }
                    else if (contentType == ContentType.list_question_voting) {
                        item = QuestionSummary.fromJson(listObj);
                    }
                    else if (contentType == ContentType.list_menu) {
                        item = MenuCard.parse(listObj);
                    }
                    else if (contentType == ContentType.upload_menu) {
                        item = UploadMenu.parse(listObj);
                    }
                    else if (contentType == ContentType.video_category || contentType == ContentType.video_streaming) {
                        item = ContentItem.fromJson(listObj);
                    }
                    else if (contentType == ContentType.deeplink) {
                        item = Deeplink.fromJson(listObj);
                    }
                    else if (contentType == ContentType.ad) {
                        item = AdItem.parseAd(listObj);
                    }
                    else if (contentType == ContentType.cardview) {
                        item = CardView2.fromJson(listObj);
                        if (item == null) {
                            item = null;
                        }
                    }
                    else if ((contentType == ContentType.ad_banner && lastContentType == ContentType.video_streaming) ||
                            (contentType == ContentType.ad_native_feed && lastContentType == ContentType.video_streaming)) {
                        item = AdItem2.fromJson(listObj);
                    }


                    // lastContentType moves only on kept items, so a skipped entry between a video
                    // and an ad does not break their pairing.
                    if (item != null) {
                        lastContentType = contentType;
                        items.add(item);
                    }

                }
            }
            // Views are touched only in the runnable posted to the main thread, which runs after
            // the response callback has finished parsing.
            Application.getInstance().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    // An empty result hides the list and shows the empty text, even for an
                    // appended page.
                    if (items.size() != 0) {
                        try {
                            // more is forwarded, so an appended page goes on after the current
                            // items and a first or refreshed page is passed with false.
                            adapter.setItems(items, more);
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    else {
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void clearSearch() {
        // This only drops the query and does not reload. The next loadPage is sent without the
        // search key.
        searchQuery = null;
    }

    public void scrollToTop() {
        recyclerView.smoothScrollToPosition(0);
    }

    public MultiTab.Tab getContents() {
        return contents;
    }

    @Override
    public void start() {
        Application.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!initialLoaded) {
                        adapter.setItems((ArrayList) contents.getChildren(), true);
                        initialLoaded = true;
                    }
                    else {
                        // Logs the adapter's current item count before redrawing.
                        Logger.debug(">>>>>>", ""+adapter.getItemCount());
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 250);
    }

    public void search(String query) {
        // A null query is ignored without touching the spinner or searchQuery.
        if (query == null) return;
        Logger.debug(TAG, "search - "+query);

        swipeRefreshLayout.setRefreshing(true);

        // Stored before the request, so later pages fetched by loadPage carry the same query.
        searchQuery = query;

        // Search parsing is narrower than showResults. It keeps only video_streaming, ad, and an
        // ad_banner or ad_native_feed directly after a video. It always replaces the list with
        // more=false.
        n.b responseListener = new n.b<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                Logger.debug(TAG, response.toString());
                try {
                    String status = response.getString("status");

                    if (status.equalsIgnoreCase("ok")) {
                        JSONObject results = response.getJSONObject("results");
                        JSONArray lists = results.getJSONArray("list");
                        final ArrayList<Item> items = new ArrayList<Item>();

                        if (lists.length() > 0) {
                            lastContentType = null;
                            for (int i = 0; i < lists.length(); i++) {
                                JSONObject listObj = lists.getJSONObject(i);
                                ContentType contentType = ContentType.getTypeContent(listObj.getString("type_item"));

                                Item item = null;

                                if (contentType == ContentType.video_streaming) {
                                    item = ContentItem.fromJson(listObj);
                                }
                                else if (contentType == ContentType.ad) {
                                    item = AdItem.parseAd(listObj);
                                }
                                else if ((contentType == ContentType.ad_banner && lastContentType == ContentType.video_streaming) ||
                                        (contentType == ContentType.ad_native_feed && lastContentType == ContentType.video_streaming)) {
                                    item = AdItem2.fromJson(listObj);
                                }

                                if (item != null) {
                                    lastContentType = contentType;
                                    items.add(item);
                                }
                            }
                        }

                        // next_page is read after the items here, under the same JSON-object rule
                        // as in showResults.
                        if (results.has("next_page") && results.get("next_page") instanceof JSONObject) {
                            nextPage = ContentRequest.fromJson(results.getJSONObject("next_page"));
                        }
                        else {
                            nextPage = null;
                        }

                        Application.getInstance().postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (items.size() != 0) {
                                    adapter.setItems(items, false);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    emptyView.setVisibility(View.GONE);
                                }
                                else {
                                    recyclerView.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                    else if (status.equalsIgnoreCase("error")) {
                        // Only error code 2000 swaps the list for the empty text. Other codes
                        // leave the current list showing.
                        JSONObject error = response.getJSONObject("error");

                        int code = error.getInt("code");
                        if (code == 2000) {
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // Runs for every parsed status and for exceptions. It hides a leftover error
                    // view from an earlier failure and stops the spinner and progress.
                    loading = false;
                    errorView.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    Application.getInstance().dismissProgress(l());
                    loading = false;
                }

            }
        };

        // Builds the error subtitle from the error's class. r uses error_timeout, and j or h use
        // no_internet_connection. Any other error uses its own message when present, or else
        // "Unknown Error!".
        n.a errorListener = new n.a() {
            @Override
            public void a(s error) {
                Logger.error(TAG, error.toString());
                swipeRefreshLayout.setRefreshing(false);
                Application.getInstance().dismissProgress(l());

                String message = "Unknown Error!";

                if (error instanceof r) {
                    message = Application.getInstance().getString(R.string.error_timeout);
                }
                else if (error instanceof j || error instanceof h) {
                    message = Application.getInstance().getString(R.string.no_internet_connection);
                }
                else if (error.getMessage() != null) {
                    message = error.getMessage();
                }

                errorView.setErrorSubtitle(message);
                errorView.setVisibility(View.VISIBLE);

                loading = false;
            }
        };

        String username = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, a(R.string.account_username_prop), "");
        String userId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, a(R.string.account_user_id_prop), "");
        String sessionId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, a(R.string.account_session_id_prop), "");

        // The tab's category id becomes the last path segment of the search URL.
        String categoryId = contents.getCategoryId();

        // Unlike loadPage, the white label id is not a form field here. It travels in the URL path
        // instead.
        com.google.a.b.n params = com.google.a.b.n.i()
                .b("username", username)
                .b("user_id", userId)
                .b("session_id", sessionId)
                .b("search", query).b();

        swipeRefreshLayout.setRefreshing(true);

        String whiteLabelId = l().getString(R.string.white_label_id);
        // The URL joins the base, the white label and the category with slashes. A base B, label W
        // and category C give B/W/C.
        String url = ApiManager.getInstance().videoSearchUrl+ "/" + whiteLabelId + "/" + categoryId;
        ApiManager.getInstance().postForm(TAG, url, new SessionErrorListener(l(), responseListener), errorListener, params);

        // The analytics "search" event is sent after the request is queued. A failure here is only
        // printed and does not affect the search.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("search_term", query);

            AnalyticsTracker.getInstance().logFirebaseEvent("search", bundle);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void y() {
        // After the superclass call, the references to the list, tab and adapter are dropped and
        // initialLoaded is reset. The next view creation then builds a new adapter from the
        // "contents" argument, and the next start refills it.
        super.y();

        try {
            recyclerView = null;
            contents = null;
            adapter = null;
            initialLoaded = false;

        } catch (Exception ex) {
            Logger.error(TAG, ex.getMessage());
        }
    }
}
