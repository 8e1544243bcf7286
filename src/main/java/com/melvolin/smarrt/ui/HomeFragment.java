/*
 * Shows a scrolling content feed, filled first from the cached landing page and then from the
 * network through ApiManager.fetchContent. loadFeed sends the request, and its success handler
 * hands the JSON to parseResults, which builds one Item per list entry by its type_item and passes
 * the batch to FeedAdapter, either replacing or appending. nextPage is shared between these
 * callbacks: each parsed response sets it, and the load-more listener either pages on with it or
 * reloads the first page. Swipe refresh, dismiss events and a check for data older than 24 hours
 * all reload the first page. a(LayoutInflater, ViewGroup, Bundle) has to run before loadFeed,
 * because it creates the adapter and swipeRefresh that loadFeed dereferences.
 */
package com.melvolin.smarrt.ui;

import android.os.Bundle;
import android.support.v4.app.i;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.a.a.n;
import com.a.a.s;
import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.network.DismissListener;
import com.melvolin.smarrt.network.SessionErrorListener;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.service2.AdManager;
import com.melvolin.smarrt.service2.ApiManager;
import com.melvolin.smarrt.service2.PageHistoryCache;
import com.melvolin.smarrt.ui.adapter2.FeedAdapter;
import com.melvolin.smarrt.ui.content.AdItem;
import com.melvolin.smarrt.ui.content.AdItem2;
import com.melvolin.smarrt.ui.content.CardCarousel;
import com.melvolin.smarrt.ui.content.CardView2;
import com.melvolin.smarrt.ui.content.ContentItem;
import com.melvolin.smarrt.ui.content.ContentItem2;
import com.melvolin.smarrt.ui.content.Deeplink;
import com.melvolin.smarrt.ui.content.Item;
import com.melvolin.smarrt.ui.content.MenuCard;
import com.melvolin.smarrt.ui.content.NextQuestion;
import com.melvolin.smarrt.ui.content.QuestionSummary;
import com.melvolin.smarrt.ui.content.UploadMenu;
import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.ui.content2.ContentType;
import com.melvolin.smarrt.ui.content2.ViewTypes;
import com.melvolin.smarrt.ui.widget.RecyclerSetup;
import com.melvolin.smarrt.util.AppUtils;
import com.melvolin.smarrt.util.DateUtil;
import com.melvolin.smarrt.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends i implements SwipeRefreshLayout.OnRefreshListener, DismissListener {

    /**
     * Used both as the log tag and as the request tag passed to fetchContent.
     */
    private static final String TAG = "a";

    /**
     * Null until the view is inflated in a(LayoutInflater, ViewGroup, Bundle).
     */
    public RecyclerView recyclerView;

    private View rootView;
    private FeedAdapter adapter;
    /**
     * Request for the following page, taken from next_page in the last parsed response; null makes
     * the load-more listener reload the first page instead of appending.
     */
    private ContentRequest nextPage;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Set at the start of every load; after an error it is cleared at once, after a success only
     * 2000 ms later.
     */
    private boolean loading = false;
    /**
     * Cleared whenever a first page is requested; appended pages leave it as it is.
     */
    private CardCarousel pinnedItem = null;

    /**
     * A null request means the first page, sent with parameters built from the white_label_id
     * resource; a request taken from next_page is sent with no extra parameters. isMore chooses
     * append over replace in the adapter and makes the error handler remove the loading footer.
     * When offline is true, a successful response is written to PageHistoryCache.
     */
    private void loadFeed(final ContentRequest request, final boolean isMore, final boolean offline) {

        loading = true;
        if (!isMore) {
            pinnedItem = null;
        }

        // The finally block below hides the progress dialog and the refresh spinner whatever the
        // status is and even if parsing throws.
        n.b_2<JSONObject> success =  new n.b_2<JSONObject>() {

            @Override
            public void a(final JSONObject response) {

                Logger.debug(TAG, response.toString());

                try {
                    // A response without status throws here; the catch logs it and the finally
                    // block still runs.
                    String status = response.getString("status");

                    if (status.equalsIgnoreCase("ok")) {

                        // The first page is stored under menuUrl, other pages under their
                        // own request url.
                        if (offline) {
                            // Example: a first-page load (request null) is cached under menuUrl,
                            // and a page requested from next_page is cached under that request's
                            // url.
                            String url = ApiManager.getInstance().menuUrl;
                            if (request != null) {
                                url = request.getUrl();
                            }
                            PageHistoryCache.getInstance().saveLandingPageEvent(url, response.toString());
                        }

                        parseResults(response, isMore, false);
                        // w() later compares this stored timestamp with the current time to decide
                        // whether the feed is stale.
                        String updated_at = DateUtil.currentTimestamp();
                        PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.last_update), updated_at);

                    } else if (status.equalsIgnoreCase("error")) {
                        // An error status stops paging, so the next load-more reloads the first
                        // page instead.
                        nextPage = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {

                    Application.getInstance().dismissProgress(l());
                    swipeRefresh.setRefreshing(false);
                    Application.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loading = false;
                        }
                    }, 2000);
                }
            }
        };

        // On a failed append, the loading footer added by the load-more listener is removed again;
        // a failed first-page load only stops the spinners.
        n.a_2 error = new n.a_2() {

            @Override
            public void a(s error) {
                Logger.error(TAG, error.toString());

                Application.getInstance().dismissProgress(l());
                swipeRefresh.setRefreshing(false);
                if (isMore) {
                    adapter.removeLoadingItem();
                    adapter.setLoading(false);
                }
                loading = false;
            }
        };

        // Collections.EMPTY_MAP is immutable, so for the first page params is replaced by a new
        // map rather than added to.
        Map params = Collections.EMPTY_MAP;

        if (request == null) {
            params = com.google.a.b.n.i()
                    .b("white_label_id", Application.getInstance().getString(R.string.white_label_id))
                    .b();
        }

        // The progress dialog appears only when nothing is listed yet; once cached landing items
        // have been parsed, a first-page load shows no dialog.
        if (adapter.isEmpty()) {
            Application.getInstance().showProgress(l(), null);
        }

        ApiManager.getInstance().fetchContent(TAG, request, new SessionErrorListener(l(), success), error, params);
    }

    /**
     * next_page ends paging when it is missing or not an object. Unknown type_item values are
     * skipped. An empty first page leaves the adapter untouched. Any exception drops the whole page,
     * including the items already parsed.
     */
    private void parseResults(JSONObject response, boolean isMore, boolean offline) {

        ArrayList<Item> items = new ArrayList<>();

        try {

            // A response without results or list throws here, before next_page is read, so the
            // adapter is left untouched and nextPage keeps its previous value.
            JSONObject results = response.getJSONObject("results");
            JSONArray data = results.getJSONArray("list");

            // check page info
            if (results.has("next_page")) {
                if (results.get("next_page") instanceof JSONObject) {
                    nextPage = ContentRequest.fromJson(results.getJSONObject("next_page"));
                } else {
                    nextPage = null;
                }
            } else {
                nextPage = null;
            }

            Item object;
            ContentType contentType;

            if (data.length() != 0) {

                for (int i = 0; i < data.length(); i++) {

                    object = null;
                    JSONObject item = data.getJSONObject(i);
                    // A missing type_item throws and drops the whole page; a type that matches
                    // none of the branches below leaves object null.
                    contentType = ContentType.getTypeContent(item.getString("type_item"));

                    if (contentType == ContentType.list_question_quiz) {
                        object = NextQuestion.fromJson(item);

                    } else if (contentType == ContentType.list_question_voting) {
                        object = QuestionSummary.fromJson(item);

                    } else if (contentType == ContentType.list_menu) {
                        object = MenuCard.parse(item);

                    } else if (contentType == ContentType.upload_menu) {
                        object = UploadMenu.parse(item);

                    } else if (contentType == ContentType.video_category || contentType == ContentType.video_streaming) {
                        object = ContentItem.fromJson(item);

                    } else if (contentType == ContentType.deeplink) {
                        object = Deeplink.fromJson(item);

                    } else if (contentType == ContentType.ad) {
                        object = AdItem.parseAd(item);

                    } else if (contentType == ContentType.cardview) {

                        // template_mode is compared case-insensitively with the two carousel
                        // constants; any other value builds a single card, and a missing
                        // template_mode throws.
                        if (item.getString("template_mode").equalsIgnoreCase(ViewTypes.carouselLarge) ||
                                item.getString("template_mode").equalsIgnoreCase(ViewTypes.carouselSmall)) {
                            object = CardCarousel.fromJson(item);
                        } else {
                            object = CardView2.fromJson(item);
                            if (object == null)
                                object = null;
                        }

                    } else if ((contentType == ContentType.ad_banner) || (contentType == ContentType.ad_native_feed)) {
                        object = AdItem2.fromJson(item);

                    } else if (contentType == ContentType.rich_media) {

                        object = ContentItem2.fromJson(item);
                    }

                    // Parsers that return null are skipped here, the same way as unknown types.
                    if (object != null) {
                        items.add(object);
                    }
                }
            }

            // Because of isMore, an empty appended page still reaches setItems as an append call,
            // while an empty first page keeps what is already shown.
            if (items.size() != 0 || isMore) {
                adapter.setItems(items, isMore);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //---- View -----
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Builds the view tree and creates the adapter and the swipe listener; loadFeed and
        // parseResults rely on both.
        rootView = inflater.inflate(R.layout.home_screen_fragment, container, false);

        // recycler view setting
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.home_list_content);

        RecyclerSetup.setup(l(), recyclerView);

        // init adapter
        adapter = new FeedAdapter(l(), recyclerView);
        // The listener either appends nextPage or, when there is no next page or no network,
        // reloads the first page after 1000 ms.
        adapter.setOnLoadMoreListener(new FeedAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                try {
                    // A null last item returns without loading; with no items this asks for index
                    // -1, and the exception that may cause is caught below.
                    if (adapter.getItem(adapter.getItemCount() - 1) == null) {
                        return;
                    }

                    if (nextPage != null && AppUtils.isNetworkAvailable(l())) {
                        // On failure, the error handler in loadFeed removes this footer again.
                        adapter.addLoadingItem();
                        loadFeed(nextPage, true, false);

                    } else {
                        // reload the first page after a short delay
                        Application.getInstance().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // offline true means the reloaded first page is written to the
                                // cache again.
                                loadFeed(null, false, true);
                            }
                        }, 1000);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        recyclerView.setAdapter(adapter);

        // init swipe refresh
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);

        return rootView;
    }

    // swipe refresh
    @Override
    public void onRefresh() {

        // The spinner is set at once, but the reload is posted to the main thread and then delayed
        // by another 1000 ms.
        Logger.debug(TAG, "Swipe refresh..");
        swipeRefresh.setRefreshing(true);

        Application.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {

                Application.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadFeed(null, false, true);
                    }
                }, 1000);

                if (l() instanceof MainActivity) {
                    try {
                        // The reload is already posted before this check, so an exception from the
                        // banner config only skips the banner and never the refresh.
                        if (AdManager.getInstance().getPersistentBannerConfig().getStatus("main") == 1) {
                            AdManager.getInstance().loadPersistentBanner(l());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        // Shows the cached landing page first, replacing the adapter items, and then always asks
        // for a fresh first page, so the cache fills the gap until the network answers.
        super.a(view, savedInstanceState);

        try {
            JSONObject landing = PageHistoryCache.getInstance().getLandingPage();
            Logger.debug(TAG, "[cache] landing page: " + (landing != null ? landing.toString() : " - "));

            if (landing != null) {
                parseResults(landing, false, true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        loadFeed(null, false, true); // load at first entrance
        // Paired with removeListener in f(), which undoes this registration.
        Application.getInstance().addListener(DismissListener.class, this);

    }

    @Override
    public void onDismiss() {

        // A dismiss triggers the same delayed reload as a pull and, when the host is MainActivity,
        // also a menu fetch.
        onRefresh();
        if (l() instanceof MainActivity) {
            ((MainActivity) l()).fetchMenu(true);
        }
    }

    @Override
    public void f() {

        super.f();
        Application.getInstance().removeListener(DismissListener.class, this);
    }

    @Override
    public void w() {
        // Reloads the first page when the stored last_update and the current time are more than 24
        // hours apart.
        super.w();

        // reload data when expired
        try {
            // If the stored value does not match the pattern below, parse throws a ParseException,
            // which is caught, and no reload happens.
            String previous = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
                    Application.getInstance().getString(R.string.last_update), "");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d1 = format.parse(previous);
            Date d2 = format.parse(DateUtil.currentTimestamp());
            long diff = d2.getTime() - d1.getTime();

            // The limit is 86,400,000 ms. Example: a timestamp stored 25 hours ago gives
            // 90,000,000 ms and reloads; one from 23 hours ago does not. Math.abs makes a
            // timestamp in the future count as well.
            if (Math.abs(diff) > 24 * 3600 * 1000) {
                loadFeed(null, false, true);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
