/*
 * Shows a scrolling feed of mixed items for one category, fetched page by page from the API. The
 * launching intent carries a title and an optional ContentRequest, and loadCategory fetches either
 * that request's URL or the default mix-list URL with white_label_id and page form parameters. The
 * response handler sets the toolbar title, records the request for the next page and turns each
 * list entry into an item by its type_item. The adapter's load-more callback uses that next-page
 * request to append. The first load, pull-to-refresh and the error view's retry all reload the
 * intent's request with loadMore false.
 */
package com.melvolin.smarrt.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.a.a.n;
import com.a.a.r;
import com.a.a.s;
import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.network.SessionErrorListener;
import com.melvolin.smarrt.service2.ApiManager;
import com.melvolin.smarrt.service2.AdManager;
import com.melvolin.smarrt.ui.adapter2.FeedAdapter;
import com.melvolin.smarrt.ui.content.AdItem;
import com.melvolin.smarrt.ui.content.AdItem2;
import com.melvolin.smarrt.ui.content.CardView2;
import com.melvolin.smarrt.ui.content.Item;
import com.melvolin.smarrt.ui.content.MenuCard;
import com.melvolin.smarrt.ui.content.NextQuestion;
import com.melvolin.smarrt.ui.content.QuestionSummary;
import com.melvolin.smarrt.ui.content.UploadMenu;
import com.melvolin.smarrt.ui.content2.BaseStackActivity;
import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.ui.content2.ContentType;
import com.melvolin.smarrt.ui.widget.Dialog2;
import com.melvolin.smarrt.ui.widget.MessageDialog;
import com.melvolin.smarrt.ui.widget.RecyclerSetup;
import com.melvolin.smarrt.util.AppUtils;
import com.melvolin.smarrt.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.xip.errorview.ErrorView;

public class CategoryMixActivity extends BaseStackActivity implements SwipeRefreshLayout.OnRefreshListener {


    private static String TAG = CategoryMixActivity.class.getSimpleName();

    private ErrorView errorView;

    private RecyclerView recyclerView;
    private FeedAdapter adapter;

    /**
     * Starts at 1 and is overwritten by the page value of each response with status ok.
     */
    private int page = 1;
    /**
     * Set when a request starts and cleared when either listener finishes.
     */
    private boolean loading = false;
    /**
     * Request for the following page, or null when the last response had no next_page object;
     * load-more does nothing while it is null.
     */
    private ContentRequest nextPage;
    private Toolbar toolbar;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The request may be null, and then every load of this screen goes to the default mix-list URL
     * with form parameters.
     */
    public static Intent createIntent(Context context, String title, ContentRequest url) {
        Intent intent = new Intent(context, CategoryMixActivity.class);
        intent.putExtra("category.title", title);
        intent.putExtra("category.url", url);
        return intent;
    }

    /**
     * Fetches one page and passes loadMore on to adapter.setItems. Both listeners close over
     * loadMore, so only a load-more request removes the adapter's loading row and resets its
     * loading state when it fails.
     */
    private void loadCategory(ContentRequest url, final boolean loadMore) {
        loading = true;

        // A status of ok fills the feed, a status of error shows a dialog, and any exception while
        // parsing shows the error view; any other status gets only the final cleanup.
        n.b_2<JSONObject> responseListener = new n.b_2<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                Logger.debug(TAG, response.toString());

                try {
                    // Hidden first, so the error view left by an earlier failure goes away once
                    // any response arrives.
                    errorView.setVisibility(View.GONE);
                    String status = response.getString("status");
                    if (status.equalsIgnoreCase("ok")) {
                        JSONObject results = response.getJSONObject("results");
                        String title = results.getString("title");
                        final TextView text_bar = (TextView) toolbar.findViewById(R.id.text_bar);

                        text_bar.setText(title);
                        // The server's page value is kept. It is sent as "page" only when a
                        // request without a url loads more.
                        page = results.getInt("page");

                        // Reset before parsing, so a response whose next_page is missing, or holds
                        // something other than an object such as JSON null, ends paging.
                        nextPage = null;
                        if (results.has("next_page")) {
                            if (!(results.get("next_page") instanceof JSONObject)) {
                                nextPage = null;
                            } else {
                                JSONObject json = results.getJSONObject("next_page");
                                nextPage = ContentRequest.fromJson(json);

                            }
                        }

                        JSONArray list = results.getJSONArray("list");
                        Item item;
                        ArrayList<Item> items = new ArrayList<>();

                        // Add our DataSet to the Adapter
                        if (list.length() != 0) {
                            for (int i = 0; i < list.length(); i++) {
                                item = null;
                                JSONObject object = list.getJSONObject(i);
                                // A type that matches none of the branches leaves item null, and
                                // the entry is dropped rather than failing the whole page.
                                ContentType type = ContentType.getTypeContent(object.getString("type_item"));
                                if (type == ContentType.list_question_quiz)
                                    item = NextQuestion.fromJson(object);
                                else if (type == ContentType.list_question_voting)
                                    item = QuestionSummary.fromJson(object);
                                else if (type == ContentType.upload_menu)
                                    item = UploadMenu.parse(object);
                                else if (type == ContentType.list_menu)
                                    item = MenuCard.parse(object);
                                else if (type == ContentType.ad)
                                    item = AdItem.parseAd(object);
                                else if (type == ContentType.cardview) {
                                    item = CardView2.fromJson(object);
                                    if (((CardView2) item) == null)
                                        item = null;
                                } else if (type == ContentType.ad_banner || type == ContentType.ad_native_feed)
                                    item = AdItem2.fromJson(object);

                                if (item != null) {
                                    items.add(item);
                                }
                            }
                        }

                        // An empty first page leaves the adapter untouched, so a refresh that returns
                        // no items keeps the old content on screen.
                        if (items.size() != 0 || loadMore) {
                            adapter.setItems(items, loadMore);
                            adapter.notifyDataSetChanged();
                        }

                    } else if (status.equalsIgnoreCase("error")) {
                        JSONObject error = response.getJSONObject("error");
                        Dialog2.DialogButtonListener dialogListener = null;
                        // Error code 2000 gives the OK button a listener that dismisses the dialog
                        // and closes this screen; any other code passes null as the listener.
                        if (error.getInt("code") == 2000) {
                            dialogListener = new Dialog2.DialogButtonListener() {
                                @Override
                                public void onClick(Dialog2 dialog) {
                                    dialog.dismiss();
                                    finish();
                                }
                            };


                        }

                        String message;

                        // A message from the server takes priority; without one the generic alert
                        // text is used.
                        if (error.has("message")) {
                            message = error.getString("message");
                        } else {
                            message = getString(R.string.default_alert);
                        }

                        MessageDialog md = new MessageDialog(1, getString(R.string.dialog_title_alert), message);
                        Application.getInstance().showDialog(CategoryMixActivity.this, md,
                                getString(R.string.dialog_ok_btn), dialogListener);
                        // Only a load-more request added a loading row, so only that path removes
                        // it after a server error.
                        if (loadMore) {
                            adapter.removeLoadingItem();
                            adapter.setLoading(false);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    errorView.setErrorSubtitle(getString(R.string.default_alert));
                    errorView.setVisibility(View.VISIBLE);
                    if (loadMore) {
                        adapter.removeLoadingItem();
                        adapter.setLoading(false);
                    }
                } finally {
                    loading = false;
                    swipeRefreshLayout.setRefreshing(false);
                    Application.getInstance().dismissProgress(CategoryMixActivity.this);

                }
            }
        };

        // Picks the text shown on the error view. An error of type r gets the timeout text, an
        // error of type j or h gets the no-connection text, and any other error uses its own
        // message or falls back to "Unknown Error!".
        n.a_2 errorListener = new n.a_2() {
            @Override
            public void a(s error) {
                Logger.error(TAG, error.toString());

                String message = "Unknown Error!";

                Application.getInstance().dismissProgress(CategoryMixActivity.this);

                if (error instanceof r) {
                    message = Application.getInstance().getString(R.string.error_timeout);
                } else if (error instanceof com.a.a.j || error instanceof com.a.a.h) {
                    message = Application.getInstance().getString(R.string.no_internet_connection);
                } else {
                    if (error.getMessage() != null)
                        message = error.getMessage();
                }

                errorView.setErrorSubtitle(message);
                errorView.setVisibility(View.VISIBLE);
                if (loadMore) {
                    adapter.removeLoadingItem();
                    adapter.setLoading(false);
                }
                loading = false;
                swipeRefreshLayout.setRefreshing(false);
            }
        };


        // A request with a url sends no form parameters. Without a url it sends white_label_id and
        // page, for example page 1 on a fresh load and the page stored from the last ok response
        // when loading more.
        Map params = Collections.emptyMap();

        if (url == null) {
            params = com.google.a.b.n.i().b("white_label_id", getString(R.string.white_label_id))
                    .b("page", String.valueOf(loadMore ? page : 1)).b();
        }

        Map<String, String> headers = Collections.emptyMap();

        // The blocking progress appears only while the feed is empty, so a refresh or a load-more
        // over existing items shows only the swipe spinner or the loading row.
        if (adapter.isEmpty()) {
            Application.getInstance().showProgress(this, null);
        }

        // The request's own URL replaces the default mix-list URL whenever a request is given.
        String defUrl = ApiManager.getInstance().contentMixListUrl;
        if (url != null) defUrl = url.getUrl();

        // The response listener is wrapped in a SessionErrorListener bound to this activity before
        // it is handed to getForm.
        ApiManager.getInstance().
                getForm(TAG, defUrl, new SessionErrorListener(CategoryMixActivity.this, responseListener),
                        errorListener, params, headers);
    }

    /**
     * Reloads the first page from the intent's request after a 2000 ms delay posted from a
     * background task. loadMore is false, so a non-empty result replaces the feed and an empty one
     * leaves it as it is.
     */
    @Override
    public void onRefresh() {
        Logger.debug(TAG, "Swipe refresh..");
        swipeRefreshLayout.setRefreshing(true);

        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                Application.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ContentRequest nextReq = (ContentRequest) getIntent().getSerializableExtra("category.url");
                        loadCategory(nextReq, false);
                    }
                }, 2000L);
            }
        });
    }

    /**
     * Closes the screen directly; the toolbar's back arrow also routes here.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_mix);


        errorView = (ErrorView) findViewById(R.id.error_view);

        //initialize RecyclerView and it's properties
        recyclerView = (RecyclerView) findViewById(R.id.video_list_content);
        RecyclerSetup.setup(this, recyclerView);
        adapter = new FeedAdapter(this, recyclerView);
        // The callback acts only while a next page exists and the network is available. It adds
        // the loading row before requesting, so the listeners can remove it again if the request
        // fails.
        adapter.setOnLoadMoreListener(new FeedAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (nextPage != null && AppUtils.isNetworkAvailable(getApplicationContext())) {
                    adapter.addLoadingItem();
                    loadCategory(nextPage, true);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        //set up toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Shows the title from the intent until a response replaces it with the server's title.
        final TextView text_bar = (TextView) toolbar.findViewById(R.id.text_bar);
        text_bar.setText(getIntent().getStringExtra("category.title"));
        toolbar.findViewById(R.id.text_bar).setVisibility(View.VISIBLE);
        toolbar.findViewById(R.id.logo_bar).setVisibility(View.GONE);

        Application.getInstance().applyTransparentWindow(CategoryMixActivity.this);

        // The same request read from the intent is reused by retry, so retry starts again from the
        // first page and not from the page that failed.
        final ContentRequest nextReq = (ContentRequest) getIntent().getSerializableExtra("category.url");
        loadCategory(nextReq, false);

        //Load error view to retry when fail
        errorView.setOnRetryListener(new tr.xip.errorview.c_2() {
            @Override
            public void a() {
                loadCategory(nextReq, false);
            }
        });

        //Prepare for pull to refresh
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);


        //Load Ad Banner if exists
        try {
            // A status of 1 under the categoryMix key turns on the persistent banner; any
            // exception from this check or from loading the banner is swallowed, so it cannot stop
            // the screen from opening.
            if (AdManager.getInstance().getPersistentBannerConfig().getStatus("categoryMix") == 1){
                AdManager.getInstance().loadPersistentBanner(CategoryMixActivity.this);
            }
        } catch (Exception e) {}

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
