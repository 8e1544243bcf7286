/*
 * Shows the signed-in user's redeem-point shopping cart and lets the user page through it, refresh
 * it, delete items and go to checkout. onPostCreate starts loadCart with the default list URL. Its
 * success handler passes the JSON to populateCart, which records the first, next and payment page
 * requests, fills the ChartAdapter and writes the item count and coin total into PropertyDao.
 * Scrolling to the bottom calls loadCart again with nextPage in append mode, swipe refresh reloads
 * firstPage, and a confirmed delete runs removeItem, which lowers the stored count and reloads
 * from the first page. Each request is started through runInBackground and posts username, user_id
 * and session_id read from PropertyDao. The scroll listener and the response handlers share
 * loadingNextPage and the page fields.
 */
package com.melvolin.smarrt.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.a.n;
import com.a.a.s;
import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.network.SessionErrorListener;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.service2.ApiManager;
import com.melvolin.smarrt.ui.adapter.ChartAdapter;
import com.melvolin.smarrt.ui.adapter.ChartViewHolder;
import com.melvolin.smarrt.ui.content.Item;
import com.melvolin.smarrt.ui.content.ProductItem;
import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.ui.content2.ContentType;
import com.melvolin.smarrt.ui.content2.SingleInstanceActivity;
import com.melvolin.smarrt.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.xip.errorview.ErrorView;

/**
 * An activity to display shopping cart
 * This activity is for holding contents with type redeem_point
 *
 */

public class ShoppingCartActivity extends SingleInstanceActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, ChartViewHolder.OnItemActionListener {

    /**
     * Used as the Logger tag and, through getLogTag, as the first argument of every postForm call
     * made here.
     */
    private static final String LOG_TAG = "ShoppingCartActivity";

    // widget components
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Hidden in onCreate and shown only after a cart response with status ok; emptyCartPanel is
     * its opposite and is shown when the server answers with error code 2300.
     */
    private RelativeLayout checkoutPanel;
    /**
     * Its text is set by populateCart or reset to "0 Coin" on an empty cart, and that same text is
     * forwarded to CheckoutActivity when checkout is pressed.
     */
    private TextView totalPriceText;
    private Button checkoutButton;
    private Button emptyCartButton;
    private ErrorView errorView;
    private RelativeLayout emptyCartPanel;

    // reference to adapter
    private ChartAdapter cartAdapter;

    /**
     * Filled from shopping_cart_total_point, but cleared and refilled only when that array has
     * entries, so an empty array keeps the totals of the previous response.
     */
    private ArrayList<ProductItem.PricePoint> totalPointItems;

    // reference to paging request
    private ContentRequest firstPage;
    /**
     * Set by populateCart from next_page and null when the key is absent or not an object; the
     * scroll listener loads it in append mode, and a null value marks the last page, which is when
     * the stored item count is written.
     */
    private ContentRequest nextPage;
    /**
     * Set from next_shopping_cart_pay in the same way as the other page fields and cleared when
     * that key is missing or not an object.
     */
    private ContentRequest nextPaymentPage;
    // true while a next-page request is in flight
    private boolean loadingNextPage;

    /**
     * The navigation icon routes to onBackPressed, and the toolbar is installed as the action bar
     * only after its title and icon are set.
     */
    private void setupToolbar(Toolbar tb) {
        tb.setTitle("Shopping Chart");
        tb.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setSupportActionBar(tb);
    }

    /**
     * Sends a request to delete the item from the shopping chart
     *
     * @param item Reference to item
     */
    private void removeItem(final ProductItem item) {
        // This progress dialog is dismissed both in the success listener's finally block and in
        // the error listener, so it closes on every outcome of the request.
        Application.getInstance().showProgress(this, "Loading");

        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                // Only a response whose status is ok changes anything: the stored count is lowered
                // and the cart is reloaded. Any other status only dismisses the progress dialog.
                n.b_2<JSONObject> successListener = new n.b_2<JSONObject>() {
                    @Override
                    public void a(JSONObject response) {
                        Logger.debug(getLogTag(), response.toString());

                        // if status is "ok" decrement the stored item count and reload the cart
                        try {
                            // The stored count is a string in which empty means 0, so "3" becomes
                            // "2", while "" and "0" both store "0" and the count never drops below
                            // zero.
                            if (response.getString("status").equalsIgnoreCase("ok")) {

                                // get number from shared prefs
                                String count = PropertyDao.getInstance().getValueOrDefault(
                                        PropertyDao.GLOBAL_USER,
                                        getString(R.string.shopping_cart_item_count),
                                        ""
                                );

                                // convert to integer
                                int numCount = count.isEmpty() ? 0 : Integer.parseInt(count);

                                // decrement value
                                PropertyDao.getInstance().setValue(
                                        PropertyDao.GLOBAL_USER,
                                        getString(R.string.shopping_cart_item_count),
                                        String.valueOf(numCount == 0 ? 0 : numCount - 1)
                                );

                                // refresh shopping cart
                                loadCart(null, false);
                            }
                        } catch (Exception e) {
                            // A missing status key or a count that is not numeric ends up here,
                            // and the cart is then not reloaded.
                            e.printStackTrace();
                        } finally {
                            // Runs after the reload has been started, so the progress dialog
                            // closes while loadCart's own refresh indicator takes over.
                            Application.getInstance().dismissProgress(ShoppingCartActivity.this);
                        }
                    }
                };

                n.a_2 errorListener = new n.a_2() {
                    @Override
                    public void a(s error) {
                        Logger.error(getLogTag(), error.toString());
                        Application.getInstance().dismissProgress(ShoppingCartActivity.this);
                    }
                };

                // given initial request url
                String url = ApiManager.getInstance().redeemPointShoppingCartRemoveUrl
                        + item.getItemId() + "/" + item.getQuantity();

                // check for existence of next remove url
                if (item.getNextShoppingCartRemove() != null) {
                    // override initial request URL with the next remove url
                    url = item.getNextShoppingCartRemove().getUrl() + item.getItemId() + "/" + item.getQuantity();
                }

                // The URL built just above ends with the item id and the quantity. For example, id
                // 42 with quantity 2 appends "42/2" to either the default remove URL or the item's
                // own next remove URL, so either base is expected to end with a separator. Account
                // values that are not stored are sent as empty strings.
                String username = PropertyDao.getInstance().getValueOrDefault(
                        PropertyDao.GLOBAL_USER,
                        Application.getInstance().getString(R.string.account_username_prop),
                        ""
                );

                String user_id = PropertyDao.getInstance().getValueOrDefault(
                        PropertyDao.GLOBAL_USER,
                        Application.getInstance().getString(R.string.account_user_id_prop),
                        ""
                );

                String session_id = PropertyDao.getInstance().getValueOrDefault(
                        PropertyDao.GLOBAL_USER,
                        Application.getInstance().getString(R.string.account_session_id_prop),
                        ""
                );

                // The three account values are bundled and passed with the request to
                // postForm.
                com.google.a.b.n map = com.google.a.b.n.i()
                        .b("username", username)
                        .b("user_id", user_id)
                        .b("session_id", session_id)
                        .b();

                // send request
                ApiManager.getInstance().postForm(
                        ShoppingCartActivity.getLogTag(),
                        url,
                        new SessionErrorListener(ShoppingCartActivity.this, successListener),
                        errorListener,
                        map
                );
            }
        });
    }

    /**
     * Method to confirm deletion item
     *
     * @param item    Item to delete
     * @param message Confirmation message
     */
    private void confirmDelete(final ProductItem item, String message) {
        // The buttons are set on the created dialog itself, which is why the listeners can refer
        // to the final dialog variable. Both buttons dismiss it, and only the positive one starts
        // the removal.
        final android.app.AlertDialog dialog =
                new android.app.AlertDialog.Builder(this).create();
        dialog.setTitle("Delete Confirmation");
        dialog.setMessage(message);
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
            }
        });
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
                // this code is to remove item from shopping cart
                removeItem(item);
            }
        });
        dialog.show();
    }

    /**
     * Method for sending request specifically to load user's shopping cart
     *
     * append is true, means that it is applied to currently existing items
     *
     * @param request Request
     * @param append  Appending behaviour
     */
    private void loadCart(final ContentRequest request, final boolean append) {

        // The refresh indicator is switched off again either in the success listener's finally
        // block or in the error listener.
        swipeRefresh.setRefreshing(true);

        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                n.b_2<JSONObject> successListener = new n.b_2<JSONObject>() {
                    @Override
                    public void a(JSONObject response) {
                        Logger.debug(getLogTag(), response.toString());

                        try {

                            String status = response.getString("status");

                            // Three cases are handled. An ok status populates the list. An error
                            // with code 2300 is treated as an empty cart, which clears the list
                            // and resets the stored count and total to "0". Any other status
                            // changes neither the list nor the panels, and only the finally block
                            // runs.
                            if (status.equalsIgnoreCase("ok")) {
                                // hide progress bar
                                progressBar.setVisibility(View.GONE);

                                // populate data
                                populateCart(response, append);

                                // show checkout panel
                                checkoutPanel.setVisibility(View.VISIBLE);
                                // hide empty cart panel
                                emptyCartPanel.setVisibility(View.GONE);
                            } else if (status.equalsIgnoreCase("error") && response.getJSONObject("error").getInt("code") == 2300) {
                                // clear the list
                                cartAdapter.clear();

                                // hide checkout panel
                                checkoutPanel.setVisibility(View.GONE);
                                // show empty cart panel
                                emptyCartPanel.setVisibility(View.VISIBLE);

                                // reset value of shopping cart item count
                                PropertyDao.getInstance().setValue(
                                        PropertyDao.GLOBAL_USER,
                                        getString(R.string.shopping_cart_item_count),
                                        String.valueOf("0")
                                );

                                // reset value of total payment redeem
                                PropertyDao.getInstance().setValue(
                                        PropertyDao.GLOBAL_USER,
                                        getString(R.string.total_payment_redeem),
                                        "0"
                                );

                                // Written directly instead of through populateCart because the
                                // empty-cart response is not parsed for totals.
                                totalPriceText.setText("0 Coin");

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Only append loads reset the flag because only the scroll listener
                            // sets it. The error view is hidden here for every response that
                            // arrives, including non-ok ones and ones that threw while being
                            // parsed.
                            if (append) loadingNextPage = false;
                            swipeRefresh.setRefreshing(false);
                            // hide error
                            hideErrorView();
                        }
                    }
                };

                // A network or request failure shows the error view, whose retry handler from
                // onCreate reloads the first page from the default URL.
                n.a_2 errorListener = new n.a_2() {
                    @Override
                    public void a(s error) {
                        Logger.error(getLogTag(), error.toString());
                        Application.getInstance().dismissProgress(ShoppingCartActivity.this);
                        // Without this reset a failed next-page load would leave loadingNextPage
                        // true and block every later scroll load.
                        if (append) loadingNextPage = false;
                        swipeRefresh.setRefreshing(false);

                        // show error
                        showErrorView();
                    }
                };

                // given initial request url
                String url = ApiManager.getInstance().redeemPointShoppingCartListUrl;

                // check for existence of next contentRequest
                if (request != null) {
                    // override initial request URL to next page request url
                    url = request.getUrl();
                }

                // The request is sent to the default list URL when request is null (initial load,
                // retry, after a delete) and otherwise to the given page's own URL, such as
                // firstPage on refresh or nextPage on scroll. The same three account fields as in
                // removeItem are posted.
                String username = PropertyDao.getInstance().getValueOrDefault(
                        PropertyDao.GLOBAL_USER,
                        Application.getInstance().getString(R.string.account_username_prop),
                        ""
                );

                String user_id = PropertyDao.getInstance().getValueOrDefault(
                        PropertyDao.GLOBAL_USER,
                        Application.getInstance().getString(R.string.account_user_id_prop),
                        ""
                );

                String session_id = PropertyDao.getInstance().getValueOrDefault(
                        PropertyDao.GLOBAL_USER,
                        Application.getInstance().getString(R.string.account_session_id_prop),
                        ""
                );

                com.google.a.b.n map = com.google.a.b.n.i()
                        .b("username", username)
                        .b("user_id", user_id)
                        .b("session_id", session_id)
                        .b();

                // send request
                ApiManager.getInstance().postForm(
                        ShoppingCartActivity.getLogTag(),
                        url,
                        new SessionErrorListener(ShoppingCartActivity.this, successListener),
                        errorListener,
                        map
                );
            }
        });
    }

    /**
     * Method for populating cart
     *
     * @param response Json response
     * @param append   Determine whether item is appended to the end of existing items
     */
    private void populateCart(JSONObject response, boolean append) {
        // Any JSON error aborts the rest of the parsing and is only logged, so fields assigned
        // before the failure, such as the page requests, keep their new values.
        try {

            JSONObject results = response.getJSONObject("results");
            JSONArray items = results.getJSONArray("list");
            // This key is read unconditionally, so a response without it throws before any list
            // rows are added.
            JSONArray totalPointValues = results.getJSONArray("shopping_cart_total_point");

            // check for first page
            if (results.has("first_page") && results.get("first_page") instanceof JSONObject) {
                // A first_page value that is not an object clears firstPage, and onRefresh then
                // only stops the refresh indicator instead of reloading.
                firstPage = ContentRequest.fromJson(results.getJSONObject("first_page"));
            } else {
                firstPage = null;
            }

            // check for next page
            if (results.has("next_page") && results.get("next_page") instanceof JSONObject) {
                nextPage = ContentRequest.fromJson(results.getJSONObject("next_page"));
            } else {
                // With no further page, the bottom progress bar shown by the scroll listener is
                // hidden because no more loads will follow.
                nextPage = null;
                // hide progress bar
                progressBar.setVisibility(View.GONE);
            }

            // check for next page payment
            if (results.has("next_shopping_cart_pay") && results.get("next_shopping_cart_pay") instanceof JSONObject) {
                nextPaymentPage = ContentRequest.fromJson(results.getJSONObject("next_shopping_cart_pay"));
            } else {
                nextPaymentPage = null;
            }

            // Only entries whose type_item maps to redeem_point become rows. For example, a page
            // with five entries of which two are redeem_point adds two rows.
            ArrayList<Item> itemList = new ArrayList<>();
            // if item length is 0, it means that no item to be updated, so not needed to change the state of list
            if (items.length() != 0) {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject obj = items.getJSONObject(i);

                    ProductItem p = null;

                    // check for the item's type
                    ContentType type = ContentType.getTypeContent(obj.getString("type_item"));
                    if (type == ContentType.redeem_point) {
                        // only consider product for this checkout
                        p = ProductItem.fromJson(obj);
                    }

                    // only add to the list when p is not null
                    if (p != null) {
                        itemList.add(p);
                    }
                }
            }

            // When no redeem_point item was parsed, the adapter is cleared unless appending. The
            // append flag decides whether rows are added after the current ones or replace them.
            if (itemList.size() != 0)
                // update recyclerview
                cartAdapter.updateItems(itemList, append);
            else if (!append)
                cartAdapter.clear();

            // The list is replaced only when the response carries totals, which leaves the
            // previous totals in place on pages that omit them.
            if (totalPointValues.length() != 0) {
                // cleanup
                totalPointItems.clear();
                // parsing total point values
                for (int j = 0; j < totalPointValues.length(); j++) {
                    ProductItem.PricePoint pricePoint = ProductItem.PricePoint.fromJson(totalPointValues.getJSONObject(j));
                    totalPointItems.add(pricePoint);
                }
            }

            // update value
            if (totalPointItems.size() != 0 ) {
                // Only the first price point is used, and only when its point type id is 0. For
                // example, type id 0, value 150 and unit Coin show "150 Coin" and store "150". Any
                // other type id leaves the text and the stored total unchanged.
                ProductItem.PricePoint firstPoint = totalPointItems.get(0);
                if ( firstPoint.getPointTypeId() == 0 ) {
                    totalPriceText.setText(firstPoint.getTotalPointValue() + " " + firstPoint.getPointUnitName());

                    PropertyDao.getInstance().setValue(
                            PropertyDao.GLOBAL_USER,
                            getString(R.string.total_payment_redeem),
                            firstPoint.getTotalPointValue()+""
                    );
                }
            }

            // update shared prefs
            if (nextPage == null) {
                // The count is written only once the last page has arrived, so it is the adapter's
                // full row count. For example, an appended page of 4 after a page of 10 stores
                // "14".
                PropertyDao.getInstance().setValue(
                        PropertyDao.GLOBAL_USER,
                        getString(R.string.shopping_cart_item_count),
                        String.valueOf(cartAdapter.getItemCount())
                );
            }

        } catch (Exception e) {
            Logger.error(LOG_TAG, e.getMessage());
        }
    }


    /**
     * getter of log tag
     *
     * @return log tag
     */
    static String getLogTag() {
        // Static, so the anonymous listeners and postForm calls can reach the tag without an
        // instance reference.
        return LOG_TAG;
    }

    /**
     * show error view
     */
    private void showErrorView() {
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * hide error view
     */
    private void hideErrorView() {
        // Called from loadCart's success path on every response, so an earlier failure's error
        // view disappears as soon as any reply arrives.
        errorView.setVisibility(View.GONE);
        errorView.destroyDrawingCache();
    }

    /**
     * Set adapter to shopping cart
     */
    private void initAdapter() {
        // init cart adapter
        cartAdapter = new ChartAdapter(this);
        // set listener
        cartAdapter.setListener(this);

        // init ArrayList of ProductItem.PricePoint
        totalPointItems = new ArrayList<>();
    }

    /**
     * Set up for recycler view
     */
    private void initRecyclerView() {
        // Rows are laid out as a single vertical list, and fixed size is declared because adding
        // rows does not resize the view itself.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager gridLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // onscroll listener
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // canScrollVertically(1) is false once the list cannot move further down.
                // onScrolled fires many times there, so loadingNextPage stops a second request
                // while one is pending.
                if (!recyclerView.canScrollVertically(1)) {
                    // next page
                    if (nextPage != null && !loadingNextPage) {
                        // Set before loadCart starts and cleared by loadCart's finally block or
                        // its error listener, because append is true.
                        loadingNextPage = true;
                        progressBar.setVisibility(View.VISIBLE);
                        loadCart(nextPage, true);
                    }
                }
            }
        });

        recyclerView.setAdapter(cartAdapter);
    }

    @Override
    public void onRefresh() {
        Logger.debug(ShoppingCartActivity.LOG_TAG, "Swipe refresh..");

        // set swipe to refresh
        swipeRefresh.setRefreshing(true);

        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                // The reload is posted with a 1000 ms delay and uses firstPage from the last
                // response, not the default list URL. When no first page was given, only the
                // indicator is stopped.
                Application.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // check whether first page is attached
                        if (firstPage != null)
                            loadCart(firstPage, false);
                        else
                            swipeRefresh.setRefreshing(false);
                    }
                }, 1000L);
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onDeleteClick(View view, int position) {
        // Both the message text and the deleted item come from the adapter row at this position,
        // and the message names the item by its getType value.
        String message = "Are you sure want to delete " +
                cartAdapter.getItemAt(position).getType() + " from shopping chart?";

        confirmDelete(cartAdapter.getItemAt(position), message);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The checkout screen receives the displayed total text as shown, for example "150
            // Coin" or "0 Coin".
            case R.id.btn_checkout:
                // go to checkout page
                startActivity(CheckoutActivity.newIntent(
                        this,
                        totalPriceText.getText().toString()
                ));
                break;
            // This button belongs to the empty-cart panel and only closes the screen.
            case R.id.btn_empty_cart:
                // close this page
                finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, otherwise those lookups
        // return null.
        setContentView(R.layout.activity_shopping_chart);

        // toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        Application.getInstance().addObject(this);

        // init components
        errorView = (ErrorView) findViewById(R.id.error_view);
        // A retry starts a fresh non-append load from the default list URL, the same as the
        // initial load.
        errorView.setOnRetryListener(new tr.xip.errorview.c_2() {
            @Override
            public void a() {
                // reload cart items
                loadCart(null, false);
            }
        });

        // empty cart panel, show when empty cart only
        emptyCartPanel = (RelativeLayout) findViewById(R.id.empty_cart_panel);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);

        totalPriceText = (TextView) findViewById(R.id.tv_total_price);

        checkoutPanel = (RelativeLayout) findViewById(R.id.panel_checkout);
        // Hidden until the first ok response so that checkout cannot be pressed before any total
        // is shown.
        checkoutPanel.setVisibility(View.GONE);

        checkoutButton = (Button) findViewById(R.id.btn_checkout);
        checkoutButton.setOnClickListener(this);

        emptyCartButton = (Button) findViewById(R.id.btn_empty_cart);
        emptyCartButton.setOnClickListener(this);

        // initAdapter must run first because initRecyclerView attaches cartAdapter, and
        // populateCart needs totalPointItems to exist.
        initAdapter();
        initRecyclerView();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Runs after onCreate, so every view, the adapter and the total list exist before the
        // first response is handled.
        super.onPostCreate(savedInstanceState);

        // load cart when activity is created
        loadCart(null, false);
    }
}
