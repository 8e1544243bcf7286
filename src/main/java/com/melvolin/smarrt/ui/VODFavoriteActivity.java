/*
 * Lists the signed-in user's favorite videos from the favorites endpoint, with swipe-to-refresh, a
 * retry view and tap-to-open details. loadFavorites is the single fetch path: onCreate, the swipe
 * refresh and the error view's retry all call it. Its success and error callbacks switch among the
 * list, the empty text, the loading shimmer and the error view. Parsed items are appended to a
 * VideoListAdapter, whose count is shown in both the likes bar and the toolbar title. The scroll
 * listener and the page fields keep paging state next to the fetch.
 */
package com.melvolin.smarrt.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.melvolin.smarrt.ui.adapter.VideoListAdapter;
import com.melvolin.smarrt.ui.content.ContentItem;
import com.melvolin.smarrt.ui.content.Item;
import com.melvolin.smarrt.ui.content2.BaseStackActivity;
import com.melvolin.smarrt.ui.widget.Dialog2;
import com.melvolin.smarrt.ui.widget.MessageDialog;
import com.melvolin.smarrt.util.AppUtils;
import com.melvolin.smarrt.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.xip.errorview.ErrorView;

public class VODFavoriteActivity extends BaseStackActivity
		implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
	private View footerView;
	private ListView videoList;
	private final String TAG = VODFavoriteActivity.class.getSimpleName();
	private Toolbar toolbar;
	private LayoutInflater inflater;
	private VideoListAdapter adapter;
	private TextView emptyText;
	private ErrorView errorView;
	/**
	 * Together with hasMore, this gates the page increment in the scroll listener.
	 */
	private boolean loading = false;
	/**
	 * page is reset to 1 by onRefresh and increased by the scroll listener.
	 */
	private int page = 1, pageSize = 10;
	private boolean hasMore = false;
	private TextView likesBarText;
	private SwipeRefreshLayout swipeRefresh;
	private View loadingView;

	public static Intent createIntent(final Context context) {
		Intent intent = new Intent(context, VODFavoriteActivity.class);
		return intent;
	}

	/**
	 * Builds the success and error callbacks, reads the stored credentials and posts them as a
	 * form to the favorites URL.
	 */
	private void loadFavorites() {
		n.b_2 successListener = new n.b_2<JSONObject>() {
			@Override
			public void a(JSONObject result) {
				Logger.debug(TAG, result.toString());
				Application.getInstance().dismissProgress(VODFavoriteActivity.this);

				try {
					String status = result.getString("status");

					// Only "ok" and "error" are handled, ignoring case; for any other status only
					// the finally block runs, which hides the loading indicators.
					if (status.equalsIgnoreCase("ok")) {
						JSONObject theResults = result.getJSONObject("results");
						JSONArray resultList = theResults.getJSONArray("list");

						// An empty list shows the empty text instead of the list.
						if (resultList.length() > 0) {
							List<Item> tempList = new ArrayList<>();

							for (int i = 0; i < resultList.length(); i++) {
								JSONObject productJson = resultList.getJSONObject(i);
								tempList.add(ContentItem.fromJson(productJson));
							}

							if (tempList.size() != 0) {
								// Items are appended to the adapter, and the counts below use the
								// adapter's total, not this response's size.
								adapter.addItems(tempList, false);
								videoList.setVisibility(View.VISIBLE);
								emptyText.setVisibility(View.GONE);
							} else {
								videoList.setVisibility(View.GONE);
								emptyText.setVisibility(View.VISIBLE);
							}
						} else {
							videoList.setVisibility(View.GONE);
							emptyText.setVisibility(View.VISIBLE);
						}

						likesBarText.setText(getString(R.string.video_favorite_title)
								+ " (" + adapter.getCount() + ")");

						((TextView) toolbar.findViewById(R.id.text_bar))
								.setText(getString(R.string.library_title)
										+ " (" + adapter.getCount() + ")");
					} else if (status.equalsIgnoreCase("error")) {
						final JSONObject theError = result.getJSONObject("error");
						// Uses the server's message when present, otherwise a default alert
						// string.
						final String msg = theError.has("message") ? theError.getString("message")
								: Application.getInstance().getString(R.string.default_alert);

						Dialog2.DialogButtonListener listener = new Dialog2.DialogButtonListener() {
							@Override
							public void onButtonClick(Dialog2 dialog) {
								try {
									dialog.dismiss();

									int code = theError.getInt("code");
									// Only error code 2001 closes the screen after the alert is
									// dismissed; for any other code the dialog just closes.
									if (code == 2001) {
										finish();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};

						final MessageDialog messageDialog = new MessageDialog(1,
								Application.getInstance().getString(R.string.dialog_title_alert), msg);
						Application.getInstance().showDialog(VODFavoriteActivity.this, messageDialog,
								Application.getInstance().getString(R.string.dialog_ok_btn), listener);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					swipeRefresh.setRefreshing(false);
					loadingView.setVisibility(View.GONE);
					errorView.setVisibility(View.GONE);
				}
			}
		};

		n.a_2 errorListener = new n.a_2() {
			@Override
			public void a(s error) {
				Logger.error(TAG, error.toString());
				swipeRefresh.setRefreshing(false);
				loadingView.setVisibility(View.GONE);

				String errMsg = "Unknown Error!";

				if (error instanceof r) {
					errMsg = Application.getInstance().getString(R.string.error_timeout);
				} else if (error instanceof j || error instanceof h) {
					errMsg = Application.getInstance().getString(R.string.no_internet_connection);
				} else if (error.getMessage() != null) {
					errMsg = error.getMessage();
				}

				errorView.setErrorSubtitle(errMsg);
				errorView.setVisibility(View.VISIBLE);
			}
		};

		// Missing values default to "", so the request is still sent when nothing is stored.
		String username = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
				getString(R.string.account_username_prop), "");
		String userId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
				getString(R.string.account_user_id_prop), "");
		String sessionId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
				getString(R.string.account_session_id_prop), "");

		com.google.a.b.n parameters = com.google.a.b.n.i()
				.b("username", username)
				.b("user_id", userId)
				.b("session_id", sessionId)
				.b();

		// The success callback is wrapped in a SessionErrorListener before the request is posted.
		ApiManager.getInstance().postForm(TAG, ApiManager.getInstance().myFavoriteVideoUrl,
				new SessionErrorListener(VODFavoriteActivity.this, successListener),
				errorListener, parameters);
	}

	@Override
	public void onRefresh() {
		Logger.debug(TAG, "Swipe refresh..");

		swipeRefresh.setRefreshing(true);
		Application.getInstance().runInBackground(new Runnable() {
			@Override
			public void run() {
				Application.getInstance().postDelayed(new Runnable() {
					@Override
					public void run() {
						page = 1;
						loadFavorites();
					}
				}, 1000);
			}
		});
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            Intent videoIntent = VODDetailsActivity.createVideoIntent(this, (ContentItem) videoList.getItemAtPosition(position));
            startActivity(videoIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library);

		swipeRefresh = (SwipeRefreshLayout) this.findViewById(R.id.swipe_container);
		videoList = (ListView) findViewById(R.id.video_list_content);
		emptyText = (TextView) findViewById(R.id.no_video);
		errorView = (ErrorView) findViewById(R.id.error_view);
		likesBarText = (TextView) findViewById(R.id.likes_bar_tx);
		loadingView = findViewById(R.id.shimmering_loading);

		adapter = new VideoListAdapter(this, VideoListAdapter.viewTypeSide);
		videoList.setAdapter(adapter);
		videoList.setOnItemClickListener(this);
		inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.content_list_footer, null);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		toolbar.setTitle("");
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VODFavoriteActivity.this.onBackPressed();
			}
		});

		Application.getInstance().addObject(this);

		((TextView) toolbar.findViewById(R.id.text_bar)).setText(getString(R.string.library_title));
		toolbar.findViewById(R.id.text_bar).setVisibility(View.VISIBLE);
		toolbar.findViewById(R.id.logo_bar).setVisibility(View.GONE);

		errorView.setOnRetryListener(new tr.xip.errorview.c_2() {
			@Override
			public void a() {
				loadFavorites();
			}
		});

		videoList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// With firstVisibleItem 5, visibleItemCount 5 and totalItemCount 10, lastItem is
				// 10, which counts as reaching the end.
				final int lastItem = firstVisibleItem + visibleItemCount;

				// Only increases page, and only when not loading, more results are flagged and the
				// network is available.
				if (!loading && (lastItem >= totalItemCount) && hasMore) {
					if (AppUtils.isNetworkAvailable(VODFavoriteActivity.this)) {
						page += 1;
					}
				}
			}
		});

		swipeRefresh.setOnRefreshListener(this);
		loadFavorites();

        try {
            // The banner loads only when the config status for "vodFavorite" is 1; any exception
            // is printed so the screen still opens without it.
            if (AdManager.getInstance().getPersistentBannerConfig().getStatus("vodFavorite") == 1) {
                AdManager.getInstance().loadPersistentBanner(VODFavoriteActivity.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			finish();
		}

		return true;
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
