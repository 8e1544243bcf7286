/*
 * Shows one paged list: onCreate builds the toolbar, swipe-to-refresh and a FeedAdapter, then load
 * fetches the first page from the request passed in the intent. Each response's next_page is kept
 * in nextPage, and when the adapter asks for more, load runs again with that page in append mode.
 * parseItems picks the item class from each entry's type_item, and a swipe always reloads the
 * starting request.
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
import com.a.a.s;
import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.network.SessionErrorListener;
import com.melvolin.smarrt.service2.AdManager;
import com.melvolin.smarrt.service2.ApiManager;
import com.melvolin.smarrt.ui.adapter2.FeedAdapter;
import com.melvolin.smarrt.ui.content.AdItem;
import com.melvolin.smarrt.ui.content.AdItem2;
import com.melvolin.smarrt.ui.content.ContentItem;
import com.melvolin.smarrt.ui.content.ContentItem2;
import com.melvolin.smarrt.ui.content.Deeplink;
import com.melvolin.smarrt.ui.content.Item;
import com.melvolin.smarrt.ui.content.MenuCard;
import com.melvolin.smarrt.ui.content2.BaseStackActivity;
import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.ui.content2.ContentType;
import com.melvolin.smarrt.ui.widget.MessageDialog;
import com.melvolin.smarrt.ui.widget.RecyclerSetup;
import com.melvolin.smarrt.util.Logger;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.xip.errorview.ErrorView;

/**
 * The screen of a list_menu or list_text request: GET on the request's URL, whose results.list
 * holds menu cards, articles, deep links, videos and ads, paged by results.next_page. A tap opens
 * the item through ActivityNavigator, as on the other list screens.
 */
public class ListMenuActivity extends BaseStackActivity {

    /**
     * Used both as the log tag and as the tag handed to ApiManager with each request.
     */
    private static final String TAG = ListMenuActivity.class.getSimpleName();

    private ErrorView errorView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FeedAdapter adapter;
    private ContentRequest request;
    /**
     * Null when the last response had no next_page object; onLoadMore then adds no loading row and
     * sends nothing.
     */
    private ContentRequest nextPage;

    /**
     * The extras keys must match the ones onCreate reads; the request travels as a Serializable
     * extra and is cast back there.
     */
    public static Intent createIntent(Context context, String title, ContentRequest request) {
        Intent intent = new Intent(context, ListMenuActivity.class);
        intent.putExtra("list.title", title);
        intent.putExtra("list.request", request);
        return intent;
    }

    /**
     * With loadMore false the parsed items replace the list; with true they are appended after it.
     * Only the paging path adds a loading row, so only that path removes it again on failure.
     */
    private void load(ContentRequest page, final boolean loadMore) {
        n.b_2<JSONObject> responseListener = new n.b_2<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                try {
                    // Status ok sets nextPage before parsing the list, so a list that then fails
                    // to parse still leaves the new next page in place; any other status shows the
                    // error message, or default_alert when it has none.
                    if (response.getString("status").equalsIgnoreCase("ok")) {
                        JSONObject results = response.getJSONObject("results");
                        JSONObject next = results.optJSONObject("next_page");
                        // optJSONObject yields null when next_page is missing or not an object,
                        // which ends paging.
                        nextPage = next != null ? ContentRequest.fromJson(next) : null;
                        adapter.setItems(parseItems(results.getJSONArray("list")), loadMore);
                    } else {
                        JSONObject error = response.getJSONObject("error");
                        String message = error.optString("message", getString(R.string.default_alert));
                        Application.getInstance().showDialog(ListMenuActivity.this,
                                new MessageDialog(1, getString(R.string.dialog_title_alert), message),
                                getString(R.string.dialog_ok_btn));
                        if (loadMore) {
                            adapter.removeLoadingItem();
                            adapter.setLoading(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (loadMore) {
                        adapter.removeLoadingItem();
                        adapter.setLoading(false);
                    }
                } finally {
                    // Runs on every outcome of a delivered response, so the refresh spinner, the
                    // progress dialog and an earlier network error view are all cleared.
                    errorView.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    Application.getInstance().dismissProgress(ListMenuActivity.this);
                }
            }
        };

        n.a_2 errorListener = new n.a_2() {
            @Override
            public void a(s error) {
                Logger.error(TAG, error.toString());
                if (loadMore) {
                    adapter.removeLoadingItem();
                    adapter.setLoading(false);
                }
                // On a failed request the error view is shown with the no-connection text, and the
                // items already listed are left in the adapter.
                Application.getInstance().dismissProgress(ListMenuActivity.this);
                swipeRefreshLayout.setRefreshing(false);
                errorView.setErrorSubtitle(getString(R.string.no_internet_connection));
                errorView.setVisibility(View.VISIBLE);
            }
        };

        // The blocking progress dialog is shown only for the first load; refreshes and later pages
        // rely on the swipe spinner and the loading row.
        if (adapter.isEmpty()) {
            Application.getInstance().showProgress(this, null);
        }
        // The response listener is wrapped in SessionErrorListener with this screen, and both
        // trailing maps are passed empty.
        ApiManager.getInstance().getForm(TAG, page.getUrl(), new SessionErrorListener(this, responseListener),
                errorListener, Collections.<String, String>emptyMap(), Collections.<String, String>emptyMap());
    }

    /**
     * Items of an unknown type are skipped.
     */
    private ArrayList<Item> parseItems(JSONArray list) throws Exception {
        ArrayList<Item> items = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject object = list.getJSONObject(i);
            // Each entry needs a type_item string; a missing one throws and, through load's catch,
            // drops the whole page.
            ContentType type = ContentType.getTypeContent(object.getString("type_item"));
            Item item = null;
            // For example, entries whose type is video_streaming or video_category both become
            // ContentItem, while ad_banner and ad_native_feed both become AdItem2.
            if (type == ContentType.list_menu)
                item = MenuCard.parse(object);
            else if (type == ContentType.rich_media)
                item = ContentItem2.fromJson(object);
            else if (type == ContentType.deeplink)
                item = Deeplink.fromJson(object);
            else if (type == ContentType.video_streaming || type == ContentType.video_category)
                item = ContentItem.fromJson(object);
            else if (type == ContentType.ad)
                item = AdItem.parseAd(object);
            else if (type == ContentType.ad_banner || type == ContentType.ad_native_feed)
                item = AdItem2.fromJson(object);
            // A type that matches none of the branches leaves item null, so it is skipped without
            // an error.
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_mix);
        // The starting request is kept apart from nextPage so a swipe refresh always goes back to
        // the first page.
        request = (ContentRequest) getIntent().getSerializableExtra("list.request");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView textBar = (TextView) toolbar.findViewById(R.id.text_bar);
        textBar.setText(getIntent().getStringExtra("list.title"));
        textBar.setVisibility(View.VISIBLE);
        toolbar.findViewById(R.id.logo_bar).setVisibility(View.GONE);

        errorView = (ErrorView) findViewById(R.id.error_view);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load(request, false);
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.video_list_content);
        RecyclerSetup.setup(this, recyclerView);
        adapter = new FeedAdapter(this, recyclerView);
        adapter.setOnLoadMoreListener(new FeedAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (nextPage != null) {
                    adapter.addLoadingItem();
                    load(nextPage, true);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        load(request, false);

        try {
            // The banner shows only when the config status for listMenu is exactly 1; any
            // exception from reading the config or loading the banner is printed and the screen
            // carries on without it.
            if (AdManager.getInstance().getPersistentBannerConfig().getStatus("listMenu") == 1) {
                AdManager.getInstance().loadPersistentBanner(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
