/*
 * Shows a paged, pull-to-refresh list of quiz entries and opens a details screen for the tapped
 * entry. Every load goes through loadQuizList, which sends a form request through ApiManager. On
 * an "ok" response it turns the results list into NextQuestion and AdItem rows and hands them to
 * FeedAdapter. The first request comes from onCreate: it uses the intent's ContentRequest when one
 * is present and calls loadPage otherwise. Later pages come from the scroll listener following
 * nextLink. The loading flag, nextLink, page and the footer view are shared between the listeners,
 * and both response paths clear loading and the progress indicators.
 */
package com.melvolin.smarrt.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.a.a.h;
import com.a.a.j;
import com.a.a.r;
import com.a.a.s;
import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.network.SessionErrorListener;
import com.melvolin.smarrt.service2.ApiManager;
import com.melvolin.smarrt.ui.adapter.FeedAdapter;
import com.melvolin.smarrt.ui.content.AdItem;
import com.melvolin.smarrt.ui.content.Item;
import com.melvolin.smarrt.ui.content.NextQuestion;
import com.melvolin.smarrt.ui.content2.BaseStackActivity;
import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.ui.content2.ContentType;
import com.melvolin.smarrt.ui.widget.Dialog2;
import com.melvolin.smarrt.ui.widget.MessageDialog;
import com.melvolin.smarrt.util.Logger;
import com.melvolin.smarrt.util.AppUtils;
import com.melvolin.smarrt.service2.AdManager;
import com.google.a.b.n;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.xip.errorview.ErrorView;

public class QuizActivity extends BaseStackActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, android.widget.AdapterView.OnItemClickListener {

    /**
     * Used both as the log tag and as the request tag passed to getForm.
     */
    private static String TAG = "QuizActivity";
    private ErrorView errorView;

    /**
     * Starts at 1 and is then overwritten with results.page from each successful response;
     * loadPage reads it on start and on retry.
     */
    private int page = 1;
    /**
     * Set at the start of loadQuizList and cleared only when a response or error arrives, so
     * scrolling does not start a second load while one is running.
     */
    private boolean loading = false;

    /**
     * Request for the following page, taken from results.next_page; it is null when the response
     * has no next_page object, which stops the scroll listener from loading more.
     */
    private ContentRequest nextLink;
    private Toolbar toolbar;
    private FeedAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private ListView listView;
    private LayoutInflater inflater;
    /**
     * Loading row shown under the list while a further page is fetched; both response paths remove
     * it.
     */
    private View footerView;
    
    /**
     * Read as an int in loadPage with -1 as the default, so a missing category is sent as
     * category_id "-1".
     */
    public static String EXTRA_CATEGORY = "category.extra";
    public static String EXTRA_TITLE = "title.extra";
    public static String EXTRA_ENDPOINT = "endpoint.extra";

    /**
     * The ContentRequest goes in as a serializable extra, which onCreate and onRefresh read back
     * to choose between loadQuizList and loadPage.
     */
    public static Intent createIntent(Context context, String pageTitle, ContentRequest requestData) {
        Intent intent = new Intent(context, QuizActivity.class);
        intent.putExtra(EXTRA_TITLE, pageTitle);
        intent.putExtra(EXTRA_ENDPOINT, requestData);
        return intent;
    }

    /**
     * Builds a quiz-list request for one page from the white label id, the category and the page
     * number, all sent as strings. The parameter shadows the field, so the field page is not
     * changed here.
     */
    private void loadPage(final int page) {
        String whiteLabelId = getString(R.string.white_label_id);
        String categoryId = String.valueOf(getIntent().getIntExtra(EXTRA_CATEGORY, -1));

        n params = n.i()
                .b("white_label_id", whiteLabelId)
                .b("category_id", categoryId)
                .b("page", String.valueOf(page))
                .b();
        ContentRequest request = ApiManager.getInstance().buildQuizList(params);
        // isNewList is true unless a swipe refresh is running. When onCreate calls this,
        // swipeRefresh has not been looked up yet and is still null; the null check covers that
        // case.
        loadQuizList(request, swipeRefresh == null || !swipeRefresh.isRefreshing());
    }

    private void loadQuizList(ContentRequest requestParams, final boolean isNewList) {
        // Set before the request is sent, so the scroll listener sees it at once.
        loading = true;

        // Handles the JSON response. Status "ok" fills the list and "error" shows the server's
        // message. Any other status only runs the finally block.
        com.a.a.n.b_2 successListener = new com.a.a.n.b_2<JSONObject>() {
            @Override
            public void a(JSONObject data) {
                Logger.debug(TAG, data.toString());
                try {
                    String statusValue;
                    statusValue = data.getString("status");
                    if (statusValue.equalsIgnoreCase("ok")) {

                        JSONObject programObject = data.getJSONObject("results");
                        JSONArray programList = programObject.getJSONArray("list");
                        String programTitle = programObject.getString("title");
                        ((TextView) toolbar.findViewById(R.id.text_bar)).setText(programTitle);

                        // Stored in the field, so a later retry through loadPage asks for this
                        // page again.
                        page = programObject.getInt("page");
                        // next_page must be a JSON object; a missing, null or non-object value
                        // clears nextLink and ends paging.
                        if (programObject.has("next_page") && programObject.get("next_page") instanceof JSONObject) {
                            JSONObject nextContentRequest = programObject.getJSONObject("next_page");
                            nextLink = ContentRequest.fromJson(nextContentRequest);
                        } else {
                            nextLink = null;
                        }
                        ArrayList<Item> items = new ArrayList<>();
                        if (programList.length() != 0) {
                            for (int i = 0; i < programList.length(); i++) {
                                JSONObject data_obj = programList.getJSONObject(i);
                                String typeName = data_obj.getString("type_item");
                                ContentType contentType = ContentType.getTypeContent(typeName);
                                // Rows whose type_item is neither list_question_quiz nor ad leave
                                // item null and are skipped.
                                Item item = null;
                                if (contentType == ContentType.list_question_quiz) {
                                    item = NextQuestion.fromJson(data_obj);
                                } else if (contentType == ContentType.ad) {
                                    item = AdItem.parseAd(data_obj);
                                }
                                if (item != null) {
                                    items.add(item);
                                }
                            }
                        }
                        // Passes the rows with the flag chosen by the caller; an empty list is
                        // still passed.
                        adapter.updateItems(items, isNewList);

                        adapter.notifyDataSetChanged();
                    } else if (statusValue.equalsIgnoreCase("error")) {
                        JSONObject error = data.getJSONObject("error");
                        Dialog2.DialogButtonListener listener = null;
                        // Error code 2000 makes the OK button close this screen; for other codes a
                        // null listener is passed.
                        if (error.getInt("code") == 2000) {
                            listener = new Dialog2.DialogButtonListener() {
                                @Override
                                public void onButtonClick(Dialog2 dialog) {
                                    dialog.dismiss();
                                    finish();
                                }
                            };
                        }

                        // Falls back to the default alert text when the error object has no
                        // message.
                        String errorMessage = error.has("message") ? error.getString("message") : getString(R.string.default_alert);
                        MessageDialog messageDialog = new MessageDialog(1, getString(R.string.dialog_title_alert), errorMessage);
                        Application.getInstance().showDialog(QuizActivity.this, messageDialog, getString(R.string.dialog_ok_btn), listener);
                    }
                } catch (Exception e) {
                    // Any parse failure, such as a missing key or a wrong type, and any exception
                    // thrown while updating the views, shows a fixed message whose OK button
                    // closes the screen.
                    Dialog2.DialogButtonListener listener = new Dialog2.DialogButtonListener() {
                        @Override
                        public void onButtonClick(Dialog2 dialog) {
                            dialog.dismiss();
                            finish();
                        }
                    };
                    MessageDialog messageDialog = new MessageDialog(1, getString(R.string.dialog_title_alert), "Sorry, this quiz list not ready yet!");
                    Application.getInstance().showDialog(QuizActivity.this, messageDialog, getString(R.string.dialog_ok_btn), listener);
                    e.printStackTrace();
                } finally {
                    // Runs for every outcome, including unknown statuses and exceptions. It
                    // dismisses the progress indicator, footer and refresh spinner, hides the
                    // error view and clears loading.
                    Application.getInstance().dismissProgress(QuizActivity.this);
                    errorView.setVisibility(View.GONE);
                    // A footer exists only for a later page that was not started by swipe refresh,
                    // so removal is skipped otherwise.
                    if (listView.getFooterViewsCount() != 0) {
                        listView.removeFooterView(footerView);
                    }
                    swipeRefresh.setRefreshing(false);
                    loading = false;
                }
            }
        };

        // Network-failure path. It resets the same indicators as the success block, then shows the
        // error view, whose retry runs the listener set in onCreate.
        com.a.a.n.a_2 errorListener = new com.a.a.n.a_2() {
            @Override
            public void a(s error) {
                Logger.error(TAG, error.toString());

                Application.getInstance().dismissProgress(QuizActivity.this);
                if (listView.getFooterViewsCount() != 0) {
                    listView.removeFooterView(footerView);
                }
                swipeRefresh.setRefreshing(false);

                String message = "Unknown Error!";
                // The error's class picks the message: r gives the timeout text, j or h gives the
                // no-connection text, and any other error gives its own message, or "Unknown
                // Error!" when that message is null.
                if (error instanceof r) {
                    message = Application.getInstance().getString(R.string.error_timeout);
                }else if (error instanceof j || error instanceof h) {
                    message = Application.getInstance().getString(R.string.no_internet_connection);
                }else if (error.getMessage() != null) {
                    message = error.getMessage();
                }

                errorView.setErrorSubtitle(message);
                errorView.setVisibility(View.VISIBLE);
                loading = false;
            }
        };

        // An empty adapter (first load) shows the full-screen loading indicator. Later loads show
        // the list footer, unless swipeRefresh.isRefreshing() returns true.
        if (adapter.isEmpty()) {
            // The first call from onCreate always takes this branch, because the adapter is still
            // empty, so the else branch never touches swipeRefresh while it is null.
            Application.getInstance().showProgress(QuizActivity.this, null);
        } else if (!swipeRefresh.isRefreshing()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                listView.addFooterView(footerView, null, false);
            } else {
                // Older platforms only accept a footer while no adapter is set
                listView.setAdapter(null);
                listView.addFooterView(footerView, null, false);
                listView.setAdapter(adapter);
                // After the adapter is set again, this moves the list back to its last row so the
                // new footer is in view.
                listView.setSelection(adapter.getCount() - 1);
            }
        }
        // The endpoint comes from the request when one is given. Otherwise quizListUrl is
        // used.
        String endPoint = ApiManager.getInstance().quizListUrl;
        if (requestParams != null)
            endPoint = requestParams.getEndpoint();

        // The success listener is wrapped in SessionErrorListener before it is passed on; both
        // maps passed are empty.
        ApiManager.getInstance().getForm(TAG, endPoint, new SessionErrorListener(this, successListener), errorListener, Collections.EMPTY_MAP, Collections.EMPTY_MAP);

    }

    /**
     * Started by the swipe gesture. It shows the spinner, then reloads after a 1000 ms delay
     * posted through the main thread.
     */
    @Override
    public void onRefresh() {
        Logger.debug(TAG, "Swipe refresh..");
        swipeRefresh.setRefreshing(true);
        Application.getInstance().postToMainThread(new Runnable() {
            @Override
            public void run() {
                Application.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh reuses the intent's endpoint with isNewList false. Without an
                        // endpoint, loadPage restarts from page 1.
                        if (getIntent().getSerializableExtra(EXTRA_ENDPOINT) != null) {
                            ContentRequest requestParams = (ContentRequest) getIntent().getSerializableExtra(EXTRA_ENDPOINT);
                            loadQuizList(requestParams, false);
                        } else {
                            // Resets the field so that both this reload and a later retry start
                            // from page 1.
                            page = 1;
                            loadPage(page);
                        }
                    }
                }, 1000);
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Views and the adapter are set up before the first load, because loadQuizList uses adapter,
     * listView and errorView immediately.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quiz);

        listView = (ListView) findViewById(R.id.program_list_content);
        errorView = (ErrorView) findViewById(R.id.error_view);
        inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.content_list_footer, null);

        adapter = new FeedAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires once the last row is visible, for example when the first visible row is 5,
                // 8 rows are visible and 13 rows exist in total (5 + 8 >= 13). A new load needs no
                // load in flight, a nextLink and an available network; otherwise nothing happens.
                if (!loading && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    if (nextLink != null && AppUtils.isNetworkAvailable(QuizActivity.this)) {
                        loadQuizList(nextLink, true);
                    }
                }
            }
        });

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ((TextView) toolbar.findViewById(R.id.text_bar)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        toolbar.findViewById(R.id.text_bar).setVisibility(View.VISIBLE);
        toolbar.findViewById(R.id.logo_bar).setVisibility(View.GONE);

        if (getIntent().getSerializableExtra(EXTRA_ENDPOINT) != null) {
            final ContentRequest request = (ContentRequest) getIntent().getSerializableExtra(EXTRA_ENDPOINT);
            loadQuizList(request, true);
            // Retry repeats the same intent request, so it always reloads the first response's
            // endpoint.
            errorView.setOnRetryListener(new tr.xip.errorview.c_2() {
                @Override
                public void a() {
                    loadQuizList(request, true);
                }
            });
        } else {
            loadPage(page);
            errorView.setOnRetryListener(new tr.xip.errorview.c_2() {
                @Override
                public void a() {
                    // Retry reads the field page, which holds the last page number the server
                    // returned.
                    loadPage(page);
                }
            });
        }
        Application.getInstance().addObject(this);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);

        try{
            // The banner loads only when the "quiz" status is 1. Any exception from the ad config
            // is logged and ignored, so the screen still opens.
            if (AdManager.getInstance().getPersistentBannerConfig().getStatus("quiz") == 1) {
                AdManager.getInstance().loadPersistentBanner(this);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // A row that is not a NextQuestion, such as an ad row, makes this cast throw; the
            // catch logs the exception and nothing opens.
            NextQuestion item = (NextQuestion) listView.getItemAtPosition(position);
            ContentRequest requestParams = item.getNextQuestion();
            // Entries without a next-question request do nothing when tapped.
            if (requestParams != null) {
                Intent intent = QuizDetailsActivity.createIntent(QuizActivity.this, requestParams, item.getTitle());
                // The entry's schedule travels as an extra alongside the request and title that
                // createIntent sets.
                intent.putExtra(QuizDetailsActivity.scheduleExtraKey, item.getProgramSchedule());
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
