/*
 * Shows search results as a paged feed of videos and ads fetched with form POSTs. search() stores
 * the term and posts it with the stored user credentials to the video search URL. It turns the
 * returned list into feed items that replace the adapter contents, and shows the empty view when
 * nothing usable comes back. Each response may carry a next_page request. When the adapter asks
 * for more, loadContent posts that request with the same term, and handleResults appends the
 * items. nextPage, the static searchTerm and the refresh spinner are the state these paths share.
 */
package com.melvolin.smarrt.ui.comment;

import android.os.Bundle;
import android.support.v4.app.i;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.network.SessionErrorListener;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.service2.AnalyticsTracker;
import com.melvolin.smarrt.service2.ApiManager;
import com.melvolin.smarrt.ui.adapter2.FeedAdapter;
import com.melvolin.smarrt.ui.content.AdItem;
import com.melvolin.smarrt.ui.content.AdItem2;
import com.melvolin.smarrt.ui.content.ContentItem;
import com.melvolin.smarrt.ui.content.Item;
import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.ui.content2.ContentType;
import com.melvolin.smarrt.ui.widget.RecyclerSetup;
import com.melvolin.smarrt.util.AppUtils;
import com.melvolin.smarrt.util.Logger;
import com.google.a.b.n;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFragment extends i implements SwipeRefreshLayout.OnRefreshListener {

  private static final String logTag = "f";

  /**
   * Static, so the last term is shared by every instance. loadContent sends it with each next-page
   * request, so search() must run before more pages are loaded.
   */
  private static String searchTerm;

  public RecyclerView contentList;
  private SwipeRefreshLayout refreshLayout;
  private FeedAdapter contentAdapter;
  private RelativeLayout emptyView;
  /**
   * Request for the following page, taken from the last response. Null means there are no more
   * pages, and onLoadMore then does nothing.
   */
  private ContentRequest nextPage;
  private boolean loading = false;
  /**
   * Type of the last item search() accepted. It decides whether an ad_native_feed item is kept.
   */
  ContentType lastContentType = null;

  @Override
  public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.home_screen_fragment, container, false);

    emptyView = (RelativeLayout) view.findViewById(R.id.no_video);
    contentList = (RecyclerView) view.findViewById(R.id.home_list_content);

    RecyclerSetup.setup(l(), contentList);

    contentAdapter = new FeedAdapter(l(), contentList);
    contentAdapter.setOnLoadMoreListener(new FeedAdapter.OnLoadMoreListener() {
      @Override
      public void onLoadMore() {
        // More items are fetched only when the previous response gave a next page and the network
        // is available. Otherwise no loading item is added and no request is sent.
        if (nextPage != null) {
          if (AppUtils.isNetworkAvailable(l())) {
            // The placeholder is added before the request. The error listener removes it again.
            contentAdapter.addLoadingItem();
            loadContent(nextPage, true);
          }
        }
      }
    });
    contentList.setAdapter(contentAdapter);

    refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
    // The pull gesture is disabled. The spinner is only shown and hidden from code around
    // requests.
    refreshLayout.setEnabled(false);

    return view;
  }

  /**
   * Posts contentRequest's URL with the stored credentials and searchTerm. append is passed on to
   * handleResults, which the adapter uses when setting the items.
   */
  private void loadContent(ContentRequest contentRequest, final boolean append) {
    loading = true;
    Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(final JSONObject response) {
        Logger.debug(logTag, response.toString());
        try {
          String status = response.getString("status");
          if (status.equalsIgnoreCase("ok")) {
            // Parsing and adapter changes are posted to the main thread, so the finally block
            // below runs before handleResults does.
            Application.getInstance().postToMainThread(new Runnable() {
              @Override
              public void run() {
                handleResults(response, append);
              }
            });
          } else if (status.equalsIgnoreCase("error")) {
            // An error status ends paging, so onLoadMore sends no further request.
            nextPage = null;
          }

        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          // Runs for every response, including ones whose status cannot be read, so the spinner
          // and progress are always cleared.
          loading = false;
          Application.getInstance().dismissProgress(l());
          refreshLayout.setRefreshing(false);
        }

      }
    };
    Response.ErrorListener error = new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        Logger.error(logTag, error.toString());
        contentAdapter.removeLoadingItem();
        contentAdapter.setLoading(false);
        Application.getInstance().dismissProgress(l());
        refreshLayout.setRefreshing(false);
        loading = false;
      }
    };

    // Values missing from the stored properties default to empty strings.
    String user = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, a(R.string.account_username_prop), "");
    String userId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, a(R.string.account_user_id_prop), "");
    String sessionId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, a(R.string.account_session_id_prop), "");
    Map<String, String> form = Collections.emptyMap();

    if (contentRequest != null) {
      String whiteLabelId = Application.getInstance().getString(R.string.white_label_id);
      form = n.<String, String>i()
              .b("white_label_id", whiteLabelId)
              .b("username", user)
              .b("user_id", userId)
              .b("session_id", sessionId)
              .b("search", searchTerm )
              .b();
    }

    ApiManager.getInstance().postForm(logTag, contentRequest.getUrl(), new SessionErrorListener(l(), success), error, form);
  }

  /**
   * Parses the results object of an ok response into feed items. Unlike search(), it keeps
   * ad_native_feed items wherever they appear. A JSON error is printed and leaves the adapter
   * unchanged, but nextPage may already have been updated.
   */
  private void handleResults(JSONObject response, boolean append) {
    try {
      JSONObject results = response.getJSONObject("results");

      JSONArray transactions = results.getJSONArray("list");
      if (results.has("next_page") && results.get("next_page") instanceof JSONObject) {
        nextPage = ContentRequest.fromJson(results.getJSONObject("next_page"));
      } else {
        nextPage = null;
      }

      ArrayList<Item> madeTransactions = new ArrayList<>();
      if (transactions.length() != 0) {
        for (int i = 0; i < transactions.length(); i++) {
          JSONObject transitem = transactions.getJSONObject(i);
          Item transaction = null;
          ContentType contentType = ContentType.getTypeContent(transitem.getString("type_item"));

          if (contentType == ContentType.video_streaming) {
            transaction = ContentItem.fromJson(transitem);
          } else if (contentType == ContentType.ad) {
            transaction = AdItem.parseAd(transitem);

          } else if (contentType == ContentType.ad_banner ||
                  contentType == ContentType.ad_native_feed) {
            transaction = AdItem2.fromJson(transitem);
          }

          // Types other than the four handled leave transaction null, so that entry is dropped.
          if (transaction != null) {
            madeTransactions.add(transaction);
          }
        }
      }

      // A page with no usable items changes nothing: the current items and the empty view stay as
      // they are.
      if (madeTransactions.size() != 0) {
        contentAdapter.setItems(madeTransactions, append);
        contentList.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onRefresh() {

  }

  public void scrollToTop() {
    // Needs a(LayoutInflater, ...) to have run, since contentList is set there.
    contentList.smoothScrollToPosition(0);
  }

  public void clearList() {
    // contentAdapter is null until a(LayoutInflater, ...) has run, so calling this earlier does
    // nothing.
    if (contentAdapter != null) {
      contentAdapter.clearItems();
    }
  }

  /**
   * Starts a fresh search whose results replace the adapter items (append is false). The URL ends
   * in a fixed 0 segment instead of coming from a next_page request.
   */
  public void search(String text) {
    Logger.debug(logTag, "search - " + text);
    refreshLayout.setRefreshing(true);
    searchTerm = text;

    Response.Listener success = new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(final JSONObject response) {
        Logger.debug(logTag, response.toString());
        try {
          String status = response.getString("status");

          if (status.equalsIgnoreCase("ok")) {
            JSONObject results = response.getJSONObject("results");

            JSONArray transactions = results.getJSONArray("list");
            final ArrayList<Item> madeTransactions = new ArrayList<Item>();
            if (transactions.length() > 0) {
              // Reset for each response, so a native ad at the start of the list is dropped
              // because no video comes before it.
              lastContentType = null;

              for (int i = 0; i < transactions.length(); i++) {
                JSONObject transitem = transactions.getJSONObject(i);
                Item transaction = null;
                ContentType contentType = ContentType.getTypeContent(transitem.getString("type_item"));

                if (contentType == ContentType.video_streaming) {
                  transaction = ContentItem.fromJson(transitem);

                } else if (contentType == ContentType.ad) {
                  transaction = AdItem.parseAd(transitem);

                } else if (contentType == ContentType.ad_banner) {
                  transaction = AdItem2.fromJson(transitem);

                } else if (contentType == ContentType.ad_native_feed) {
                  // For the types video, native, native, video, native, the kept items are video,
                  // native, video, native. The second native follows an accepted native, not a
                  // video.
                  if (lastContentType == ContentType.video_streaming) {
                    transaction = AdItem2.fromJson(transitem);
                  }
                }

                if (transaction != null) {
                  // Only accepted items update lastContentType, so dropped entries don't affect
                  // the next decision.
                  lastContentType = contentType;
                  madeTransactions.add(transaction);
                }
              }
            }

            // As in handleResults, only a JSON object counts as a next page.
            if (results.has("next_page") && results.get("next_page") instanceof JSONObject) {
              nextPage = ContentRequest.fromJson(results.getJSONObject("next_page"));
            } else {
              nextPage = null;
            }


            // Only the view changes are posted to the main thread. The parsing above is not.
            Application.getInstance().postToMainThread(new Runnable() {
              @Override
              public void run() {

                if (madeTransactions.size() != 0) {
                  contentAdapter.setItems(madeTransactions, false);
                  contentList.setVisibility(View.VISIBLE);
                  emptyView.setVisibility(View.GONE);

                } else {
                  // An ok response with no usable items shows the empty view, unlike
                  // handleResults, which leaves the views alone.
                  contentList.setVisibility(View.GONE);
                  emptyView.setVisibility(View.VISIBLE);
                }
              }
            });
          } else if (status.equalsIgnoreCase("error")) {
            JSONObject error = response.getJSONObject("error");

            loading = false;

            int code = error.getInt("code");
            // Only error code 2000 switches to the empty view. Other codes leave the views as they
            // were.
            if (code == 2000) {
              contentList.setVisibility(View.GONE);
              emptyView.setVisibility(View.VISIBLE);
            }
          }

        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          refreshLayout.setRefreshing(false);
          Application.getInstance().dismissProgress(l());
          // loading is set back to false only after a delay of 2000, whatever the outcome.
          Application.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
              loading = false;
            }
          }, 2000);
        }

      }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        Logger.error(logTag, error.toString());
        refreshLayout.setRefreshing(false);
        Application.getInstance().dismissProgress(l());
        loading = false;
      }
    };

    String user = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, a(R.string.account_username_prop), "");
    String userId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, a(R.string.account_user_id_prop), "");
    String sessionId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, a(R.string.account_session_id_prop), "");

    // Unlike loadContent's form, this one has no white_label_id field. The id goes into the URL
    // path instead.
    n<String, String> form = n.<String, String>i()
            .b("username", user)
            .b("user_id", userId)
            .b("session_id", sessionId)
            .b("search", text)
            .b();

    refreshLayout.setRefreshing(true);

    String whiteLabelId = a(R.string.white_label_id);

    String url = ApiManager.getInstance().videoSearchUrl + "/" + whiteLabelId + "/0";

    ApiManager.getInstance().postForm(logTag, url, new SessionErrorListener(l(), success), errorListener, form);
    // Log the search event.
    try {
      Bundle bundle = new Bundle();
      bundle.putString("search_term", text);
      AnalyticsTracker.getInstance().logFirebaseEvent("search", bundle);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  @Override
  public void f() {
    super.f();
  }
}
