/*
 * Lists voting questions and ads for one category, loaded as JSON from either a ContentRequest
 * passed in endpointExtra or, when none is given, a page request built from the white label id,
 * categoryExtra and a page number. loadList issues the request; its success listener parses the
 * list into items for the adapter, updates the toolbar title, currentPage and nextEndpoint, and
 * its error listener fills the retry ErrorView. The scroll listener follows nextEndpoint when the
 * last row comes into view, while the loading flag keeps it from starting a second request before
 * the first finishes. Pull-to-refresh reloads from the start, and tapping a question opens
 * VotingDetailsActivity.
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
import com.melvolin.smarrt.service2.AdManager;
import com.melvolin.smarrt.service2.ApiManager;
import com.melvolin.smarrt.ui.adapter.ContentListAdapter;
import com.melvolin.smarrt.ui.content.AdItem;
import com.melvolin.smarrt.ui.content.Item;
import com.melvolin.smarrt.ui.content.QuestionSummary;
import com.melvolin.smarrt.ui.content2.BaseStackActivity;
import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.ui.content2.ContentType;
import com.melvolin.smarrt.ui.widget.Dialog2;
import com.melvolin.smarrt.ui.widget.MessageDialog;
import com.melvolin.smarrt.util.AppUtils;
import com.melvolin.smarrt.util.Logger;
import com.google.a.b.n;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.xip.errorview.ErrorView;
import tr.xip.errorview.c_2;

public class VotingActivity extends BaseStackActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Integer extra read by loadPage; when it is absent the request carries category_id "-1".
	 * createIntent does not set it.
	 */
	public static String categoryExtra = "category.extra";
	public static String endpointExtra = "endpoint.extra";
	private static String logTag = VotingActivity.class.getSimpleName();

	private ContentListAdapter adapter;
	private ErrorView errorView;
	private View footerView;
	private ListView listView;
	private Toolbar toolbar;
	private LayoutInflater inflater;
	private SwipeRefreshLayout swipeRefresh;
	
	/**
	 * Request for the following page taken from the latest successful response; null stops
	 * scroll-triggered loading.
	 */
	private ContentRequest nextEndpoint;
	
	/**
	 * Overwritten by the "page" value of each successful response, so retries in page mode reuse
	 * the server's page number.
	 */
	private int currentPage = 1;
	/**
	 * Set at the start of loadList and cleared in both the success finally block and the error
	 * listener.
	 */
	private boolean loading = false;
	
	/**
	 * The title passed here is shown in the toolbar until a response supplies its own title.
	 */
	public static Intent createIntent(Context context, String title, ContentRequest endpoint) {

		Intent intent = new Intent(context, VotingActivity.class);
		intent.putExtra("category.title", title);
		intent.putExtra(endpointExtra, endpoint);
		return intent;
	}
	
	private void loadPage(int page) {
		String whiteLabelId = getString(R.string.white_label_id);
		String categoryId = String.valueOf(getIntent().getIntExtra(categoryExtra, -1));
		
		n params = n.i()
				.b("white_label_id", whiteLabelId)
				.b("category_id", categoryId)
				.b("page", String.valueOf(page)).b();
		
		// loadMore is true except during a pull-to-refresh; the null check covers calls made
		// before onCreate assigns swipeRefresh.
		loadList(ApiManager.getInstance().buildVotingList(params), swipeRefresh == null || !swipeRefresh.isRefreshing());
	}
	
	private void loadList(ContentRequest endpoint, final boolean loadMore) {
		loading = true;
		
		com.a.a.n.b_2<JSONObject> successListener = new com.a.a.n.b_2<JSONObject>() {

			@Override
			public void a(JSONObject response) {
				Logger.debug(logTag, response.toString());
				try {
					String status = response.getString("status");
					if (status.equalsIgnoreCase("ok")) {
						JSONObject results = response.getJSONObject("results");
						// Get list
						JSONArray list = results.getJSONArray("list");
						// Get Title Category
						String title = results.getString("title");
						((TextView) toolbar.findViewById(R.id.text_bar)).setText(title);
						
						currentPage = results.getInt("page");
						
						// Have next page
						if (results.has("next_page") && results.get("next_page") instanceof JSONObject) {
							nextEndpoint = ContentRequest.fromJson(results.getJSONObject("next_page"));
						} else {
							nextEndpoint = null;
						}
						
						// Build list
						ArrayList<Item> items = new ArrayList<Item>();
						Item item;
						if (list.length() != 0) {
							for (int i = 0; i < list.length(); i++) {
								JSONObject questionWrapper = list.getJSONObject(i);
								// Rows of any type other than voting question or ad are skipped,
								// as are rows for which a parser returns null.
								ContentType contentType = ContentType.getTypeContent(questionWrapper.getString("type_item"));
								if (contentType == ContentType.list_question_voting) {
									item = QuestionSummary.fromJson(questionWrapper);
								} else if (contentType == ContentType.ad) {
									item = AdItem.parseAd(questionWrapper);
								} else {
									item = null;
								}
								if (item != null) {
									items.add(item);
								}
							}
						}
						adapter.addItems(items, loadMore);
						adapter.notifyDataSetChanged();
					} else if (status.equalsIgnoreCase("error")) {
						JSONObject error = response.getJSONObject("error");
						String message;
						Dialog2.OnButtonClick listener = null;
						// Only error code 2000 finishes the activity when its dialog is confirmed;
						// other codes pass a null listener.
						if (error.getInt("code") == 2000) {
							listener = new Dialog2.OnButtonClick() {
								
								@Override
								public void onButtonClick(Dialog2 dialog) {
									dialog.dismiss();
									finish();
								}
							};
						}
						// A server message is preferred; without one the default alert text is
						// used.
						if (error.has("message")) {
							message = error.getString("message");
						} else {
							message = getString(R.string.default_alert);
						}
						MessageDialog dialog = new MessageDialog(1, getString(R.string.dialog_title_alert), message);
						Application.getInstance().showDialog(VotingActivity.this, dialog, getString(R.string.dialog_ok_btn), listener);
					}
				} catch (Exception e) {
					Dialog2.OnButtonClick listener = new Dialog2.OnButtonClick() {
						
						@Override
						public void onButtonClick(Dialog2 dialog) {
							dialog.dismiss();
							finish();
						}
					};
					MessageDialog dialog = new MessageDialog(1, getString(R.string.dialog_title_alert),"Sorry, this voting list not ready yet!");
					Application.getInstance().showDialog(VotingActivity.this, dialog, getString(R.string.dialog_ok_btn), listener);
					e.printStackTrace();
				} finally {
					// Runs for success, error status and exception alike, removing the progress,
					// footer and refresh indicators and clearing loading.
					Application.getInstance().dismissProgress(VotingActivity.this);
					errorView.setVisibility(View.GONE);
					if (listView.getFooterViewsCount() != 0) {
						listView.removeFooterView(footerView);
					}
					swipeRefresh.setRefreshing(false);
					loading = false;
				}
			}
			
		};
		
		com.a.a.n.a_2 errorListener = new com.a.a.n.a_2() {

			@Override
			public void a(s error) {
				Logger.error(logTag, error.toString());
				Application.getInstance().dismissProgress(VotingActivity.this);
				if (listView.getFooterViewsCount() != 0) {
					listView.removeFooterView(footerView);
				}
				swipeRefresh.setRefreshing(false);
				String message = "Unknown Error!";
				// Errors of type r map to the timeout text, types j and h to the no-connection
				// text, and others to their own message or "Unknown Error!".
				if (error instanceof r) {
					message = Application.getInstance().getString(R.string.error_timeout);
				} else if (error instanceof j || error instanceof h) {
					message = Application.getInstance().getString(R.string.no_internet_connection);
				} else if (error.getMessage() != null) {
					message = error.getMessage();					
				}
				errorView.setErrorSubtitle(message);
				// Shown for any network error, so its retry listener from onCreate can start the
				// same load again.
				errorView.setVisibility(View.VISIBLE);
				loading = false;
				
			}
		};
		
		// The blocking progress indicator appears only for an empty list. Otherwise a
		// non-selectable footer is added, unless swipeRefresh.isRefreshing() is true.
		if (adapter.isEmpty()) {
			Application.getInstance().showProgress(VotingActivity.this, null);
		} else if (!swipeRefresh.isRefreshing()) {
			// Before API 19, a ListView accepts footer views only before its adapter is set, so
			// the adapter is detached and reattached, and the selection is moved to the last row
			// to keep the footer in view.
			if (Build.VERSION.SDK_INT >= 19) {
				listView.addFooterView(footerView, null, false);
			} else {
				listView.setAdapter(null);
				listView.addFooterView(footerView, null, false);
				listView.setAdapter(adapter);
				listView.setSelection(adapter.getCount() - 1);
			}
		}
		
		String url = ApiManager.getInstance().votingListUrl;
		// A null endpoint falls back to votingListUrl.
		if (endpoint != null) {
			url = endpoint.getUrl();
		}
		ApiManager.getInstance().getForm(logTag, url, new SessionErrorListener(this, successListener), errorListener, Collections.<String, String>emptyMap(), Collections.<String, String>emptyMap());
	}

	// Pull-to-refresh: reloads the list after a short delay
	@Override
	public void onRefresh() {
		Logger.debug(logTag, "Swipe refresh..");
		swipeRefresh.setRefreshing(true);

		// The reload runs 1000 ms after scheduling, through runInBackground and then postDelayed.
		Application.getInstance().runInBackground(new Runnable() {

			@Override
			public void run() {
				Application.getInstance().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (getIntent().getSerializableExtra(endpointExtra) != null) {
							ContentRequest request = (ContentRequest) getIntent().getSerializableExtra(endpointExtra);
							// Refresh passes loadMore false, unlike the initial load and the
							// retry.
							loadList(request, false);
						} else {
							// The page-based refresh reloads from the initial page 1.
							currentPage = 1;
							loadPage(currentPage);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voting);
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
		((TextView) toolbar.findViewById(R.id.text_bar)).setText(getIntent().getStringExtra("category.title"));
		toolbar.findViewById(R.id.text_bar).setVisibility(View.VISIBLE);
		toolbar.findViewById(R.id.logo_bar).setVisibility(View.GONE);

		listView = (ListView) findViewById(R.id.program_list_content);
		errorView = (ErrorView) findViewById(R.id.error_view);
		
		inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.content_list_footer, null);
		
		adapter = new ContentListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (loading) {
					return;
				}
				// Fires once the last visible row reaches the end, for example rows 10 to 14
				// visible out of 15 gives 10 + 5 >= 15; it does nothing without a next page or a
				// network connection.
				if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
					if (nextEndpoint == null || !AppUtils.isNetworkAvailable(VotingActivity.this)) {
						return;
					}
					loadList(nextEndpoint, true);
				}
			}
		});
		
		// The initial load and its retry reuse the intent's request; otherwise both use page mode
		// with currentPage.
		if (getIntent().getSerializableExtra(endpointExtra) != null) {
			
			final ContentRequest request =(ContentRequest) getIntent().getSerializableExtra(endpointExtra);
			loadList(request, true);
			// Init Error View
			errorView.setOnRetryListener(new c_2() {

				@Override
				public void a() {
					loadList(request, true);
				}
			});
		} else {
			loadPage(currentPage);
			errorView.setOnRetryListener(new c_2() {

				@Override
				public void a() {
					loadPage(currentPage);
				}
			});
		}
		
		Application.getInstance().applyTransparentWindow(this);
		
		// Assigned after the first load has started; that call does not touch swipeRefresh only
		// because the adapter is still empty, so loading any items before this line would
		// dereference null.
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeRefresh.setOnRefreshListener(this);

		try {
			// The persistent banner loads only when the "voting" status is 1; any exception from
			// the ad setup is caught so that onCreate continues.
			if (AdManager.getInstance().getPersistentBannerConfig().getStatus("voting") == 1) { AdManager.getInstance().loadPersistentBanner(this); }
		} catch (Exception e) {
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
		// Ad rows are not QuestionSummary, so the cast throws and the catch makes their taps do
		// nothing here.
		QuestionSummary item = (QuestionSummary) listView.getItemAtPosition(position);
		ContentRequest request = item.getNextQuestion();
		// A question without a next request opens nothing.
		if (request != null) {
			Intent intent = VotingDetailsActivity.createIntent(this, request, item.getTitle());
			intent.putExtra(VotingDetailsActivity.EXTRA_SCHEDULE, item.getProgramSchedule());
			startActivity(intent);
		}
		} catch (Exception e) {
			e.printStackTrace();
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
