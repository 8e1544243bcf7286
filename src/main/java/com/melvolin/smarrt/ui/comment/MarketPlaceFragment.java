/*
 * Shows a paged two-column grid of marketplace products for one tab and lets the user add them to
 * a cart. The inflating override reads the MultiTab.Tab stored under contents, seeds firstPage and
 * nextPage from it, and wires the grid plus the swipe-refresh, retry and scroll listeners.
 * loadPage fetches a ContentRequest and passes the reply to parseResults, which keeps only
 * redeem_point entries, replaces or appends them in the ShopAdapter and sets nextPage for the next
 * scroll. The loading flag, shared by loadPage and the scroll listener, keeps one page request in
 * flight. A long press posts an add-to-cart request and offers to open the cart.
 */
package com.melvolin.smarrt.ui.comment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ag;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.a.a.n;
import com.a.a.s;
import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.network.SessionErrorListener;
import com.melvolin.smarrt.network.ViewClickListener;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.service2.ApiManager;
import com.melvolin.smarrt.ui.MarketPlaceItemDetailActivity;
import com.melvolin.smarrt.ui.ShoppingCartActivity;
import com.melvolin.smarrt.ui.adapter.ShopAdapter;
import com.melvolin.smarrt.ui.content.Item;
import com.melvolin.smarrt.ui.content.MultiTab;
import com.melvolin.smarrt.ui.content.ProductItem;
import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.ui.content2.ContentType;
import com.melvolin.smarrt.ui.widget.GridSpacingItemDecoration;
import com.melvolin.smarrt.util.Logger;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.xip.errorview.ErrorView;

public class MarketPlaceFragment extends android.support.v4.app.i implements SwipeRefreshLayout.OnRefreshListener, ViewClickListener {
	/**
	 * Used both as the request tag for every ApiManager call here and as the log tag.
	 */
	private static final String TAG = "d";
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Set at the start of loadPage and cleared when its success or error callback finishes; the
	 * scroll listener starts no page while it is true.
	 */
	private boolean loading = false;
	private ShopAdapter adapter;
	private RecyclerView recyclerView;
	private TextView emptyText;
	private ErrorView errorView;
    private ProgressBar progressBar;
	private MultiTab.Tab contents;
    /**
     * Request for the page after the last one shown; null means nothing more to load, which stops
     * the scroll listener from fetching.
     */
    private ContentRequest nextPage;
	/**
	 * Request for the first page, reused by swipe refresh; when null, a refresh only stops the
	 * spinner.
	 */
	private ContentRequest firstPage;

    /**
     * Scales dp by the display density and rounds to the nearest pixel: at density 2.0, 4 dp gives
     * 8 px; at 1.5, 3 dp gives 4.5, rounded to 5 px.
     */
    private static int dpToPx(Context context, int dp) {
        Resources r = context.getResources();
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
        return px;
    }

	/**
	 * Posts to the URL from the item's getNextShoppingCartAdd() with only the user's credentials
	 * in the form; quantity is used solely in the confirmation text.
	 */
	private void addToCart(final ProductItem productItem, final int quantity){
 		Application.getInstance().showProgress(l(), "Loading...");

		n.b_2 successListener = new n.b_2<JSONObject>() {
			@Override
			public void a(JSONObject response) {
				Logger.debug(getLogTag(), response.toString());

				try{
					String status = response.getString("status");
					Application.getInstance().dismissProgress(l());
					// Only an ok status shows the dialog; the message joins quantity and unit name
					// with no space, so 2, pcs and Rice give "2pcs Rice".
					if (status.equalsIgnoreCase("ok")){
						showAddedToCartDialog(quantity + productItem.getUnitName() + " " + productItem.getType());
					}

				}catch (Exception e){
					e.printStackTrace();
				}
			}
		};
		n.a_2 errorListener = new n.a_2() {
			@Override
			public void a(s error) {
				Logger.error(getLogTag(), error.toString());
				Application.getInstance().dismissProgress(l());
			}
		};

		String username = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_username_prop), "");
		String userId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_user_id_prop), "");
		// Each credential falls back to an empty string when no value is stored.
		String sessionId = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_session_id_prop), "");

		com.google.a.b.n params = com.google.a.b.n.i()
				.b("username", username)
				.b("user_id", userId)
				.b("session_id", sessionId)
				.b();

		ApiManager.getInstance().postForm(TAG, productItem.getNextShoppingCartAdd().getUrl(), new SessionErrorListener(l(), successListener), errorListener, params);
	}

    /**
     * Fetches one page; append false replaces the grid contents (refresh, retry) and append true
     * adds to them (scrolling to the bottom).
     */
    private void loadPage(final ContentRequest request, final boolean append) {
        loading = true;
        swipeRefreshLayout.setRefreshing(true);
        n.b_2 listener = new n.b_2<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                Logger.debug(getLogTag(), response.toString());
                try {
                    String status = response.getString("status");
                    // The footer progress is hidden whatever the status.
                    showProgress(false);
                    if (status.equalsIgnoreCase("ok")) {
                        parseResults(response, append);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    loading = false;
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        };

        // Failure hides both spinners and clears loading but leaves nextPage unchanged, so
        // scrolling to the bottom again retries the same page.
        n.a_2 errorListener = new n.a_2() {
            @Override
            public void a(s error) {
                Logger.error(getLogTag(), error.toString());
                Application.getInstance().dismissProgress(l());
                showProgress(false);
                swipeRefreshLayout.setRefreshing(false);
                loading = false;

            }
        };

        ApiManager.getInstance().getForm(TAG, request.getUrl(), new SessionErrorListener(l(), listener), errorListener, Collections.EMPTY_MAP, Collections.EMPTY_MAP);
    }

    private void parseResults(JSONObject response, boolean append) {
        try {
            JSONObject jsonResult = response.getJSONObject("results");
			JSONArray jsonArray = jsonResult.getJSONArray("list");

			// A missing next_page or a JSON null value, which is not a JSONObject, clears nextPage
			// and ends paging; this runs before the empty-page check, so an empty appended page
			// without a next_page still stops further loads.
			if (jsonResult.has("next_page") && jsonResult.get("next_page") instanceof JSONObject) {
                nextPage = ContentRequest.fromJson(jsonResult.getJSONObject("next_page"));
			} else {
				nextPage = null;
				showProgress(false);
			}

            ArrayList<Item> items = new ArrayList<>();

            // An empty appended page leaves the adapter and view visibility untouched.
            if (jsonArray.length() == 0 && append) {
                return;
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                ProductItem item = null;
				// Entries whose type_item maps to anything but redeem_point are skipped; an entry
				// lacking type_item throws, and the catch below abandons the rest of the page.
				String type = object.getString("type_item");
				if (ContentType.getTypeContent(type) == ContentType.redeem_point){
					item = ProductItem.fromJson(object);
				}

                if (item != null) {
                    items.add(item);
                }
            }

            // If every entry was filtered out, an appended page keeps the previous contents and a
            // first page clears the list.
            if (items.size() != 0) {
                adapter.setItems(items, append);
                recyclerView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
            } else if (!append) {
                adapter.setItems(items, false);
                recyclerView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showProgress(boolean show) {
        // Only the ProgressBar is toggled; the swipe spinner is driven separately by loadPage.
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    static String getLogTag() {
        return TAG;
    }

	/**
	 * The negative button only dismisses the dialog; the positive one dismisses it and then passes
	 * a ShoppingCartActivity intent to a(...).
	 */
	private void showAddedToCartDialog(String message){
		final AlertDialog alertDialog = new AlertDialog.Builder(l()).create();
		alertDialog.setTitle(a(R.string.app_name));
		alertDialog.setMessage(message + " berhasil masuk ke keranjang. Apakah anda ingin melihat keranjang belanja?");

		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Lanjut Belanja",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				});

		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
						a(new Intent(l(), ShoppingCartActivity.class));
					}
				});
 		alertDialog.show();
	}

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.market_place_fragment, container, false);

		// The contents entry must hold a MultiTab.Tab, since contents is dereferenced without a
		// null check below.
		contents = (MultiTab.Tab) h().getSerializable("contents");
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        emptyText = (TextView) view.findViewById(R.id.no_video);
		errorView = (ErrorView) view.findViewById(R.id.error_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        adapter = new ShopAdapter(l());
		adapter.setListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);

        recyclerView.setHasFixedSize(true);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(Application.getInstance().getApplicationContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);

        // Two columns, matching the GridLayoutManager, with 4 dp of spacing converted to pixels by
        // dpToPx.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(Application.getInstance().getApplicationContext(), 4), true));
        recyclerView.setItemAnimator(new ag());
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Load the next page once the list can no longer scroll down
				if (!recyclerView.canScrollVertically(1)) {
                    // The loading check keeps repeated scroll events from starting duplicate
                    // requests while one is pending.
                    if (nextPage != null && !loading) {
                        showProgress(true);
						loadPage(nextPage, true);
					}
				}
			}
		});

		errorView.setOnRetryListener(new tr.xip.errorview.c_2() {
			@Override
			public void a() {
				// Retry reads the tab's first page directly rather than the firstPage field and
				// replaces the grid contents.
				loadPage(contents.getFirstPage(), false);
			}
		});

        // These lines only seed the page requests; no fetch starts here, and the first load comes
        // through onRefresh, which w() calls.
        if (contents.getNextPage() != null) {
			nextPage = contents.getNextPage();
		}

        if (contents.getFirstPage() != null) {
			firstPage = contents.getFirstPage();
		}

        return view;
    }

    @Override
    public void onRefresh() {
        Logger.debug(TAG, "Swipe refresh..");
		Application.getInstance().runInBackground(new Runnable() {
			@Override
			public void run() {
				// The load waits 1000 ms, and firstPage is read when the delay ends rather than
				// when the refresh began.
				Application.getInstance().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (firstPage != null) {
							loadPage(firstPage, false);
						} else {
							swipeRefreshLayout.setRefreshing(false);
						}
					}
				}, 1000L);
			}
		});
    }

	@Override
	public void onItemClick(View view, int position) {
		// Builds a MarketPlaceItemDetailActivity intent from the tapped item's getNextDetail()
		// request and passes it to a(...).
		a(MarketPlaceItemDetailActivity.newIntent(l(), adapter.getShopItem(position).getNextDetail()));

	}

	@Override
	public void onItemLongClick(View view, int position) {
		// Uses the quantity the adapter currently holds for that position.
		addToCart(adapter.getShopItem(position), adapter.getSelectedQuantity(position));
	}

	@Override
	public void w() {
		super.w();
        // Every call to w() reloads the first page, replacing what the grid shows.
        onRefresh();
	}

	@Override
	public void y() {
		super.y();
		try{
			recyclerView = null;
			contents = null;
			adapter = null;
		}catch (Exception e){
			Logger.error(TAG, e.getMessage());
		}
	}
}
