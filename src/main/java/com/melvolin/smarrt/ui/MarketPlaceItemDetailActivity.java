/*
 * Shows one marketplace product and lets the user pick a quantity and add it to a shopping cart. A
 * caller builds the launch intent with newIntent. onCreate reads the serialized ContentRequest
 * back and binds the views, then onPostCreate fetches the product so bindProduct can fill views
 * that already exist. The fetched ProductItem is kept in a field that the quantity and add-to-cart
 * clicks read, and until it arrives those clicks do nothing. A successful add posts the stored
 * session values, updates the stored cart count and redeem total in PropertyDao, and offers to
 * keep shopping or open the cart.
 */
package com.melvolin.smarrt.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a.a.h;
import com.a.a.j;
import com.a.a.n;
import com.a.a.r;
import com.a.a.s;
import com.b.a.g_2;
import com.b.a.h.b.g;
import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.network.SessionErrorListener;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.service2.AdManager;
import com.melvolin.smarrt.service2.AnalyticsTracker;
import com.melvolin.smarrt.service2.ApiManager;
import com.melvolin.smarrt.service2.RemoteConfigManager;
import com.melvolin.smarrt.ui.content.ProductItem;
import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.ui.content2.SingleInstanceActivity;
import com.melvolin.smarrt.util.Logger;

import java.util.Collections;

import org.json.JSONObject;

public class MarketPlaceItemDetailActivity extends SingleInstanceActivity implements View.OnClickListener{
    private static final String TAG = MarketPlaceItemDetailActivity.class.getSimpleName();
    /**
     * Extra key shared by newIntent, which writes the request, and onCreate, which reads it back;
     * if the two differ, productRef stays null.
     */
    private static String endpointKey = "url_endpoint";

    private AppBarLayout appBar;
    private CollapsingToolbarLayout collapsingToolbar;
    private TextView titleView;
    private TextView stockView;
    private TextView descriptionView;
    private TextView priceView;
    private TextView countView;
    private Button minusButton;
    private ImageView plusButton;
    private ImageView productImage;
    private LinearLayout addCartButton;
    private Toolbar toolbar;

    /**
     * Set from the launch intent in onCreate and passed to loadProduct from onPostCreate.
     */
    private ContentRequest productRef;
    /**
     * Null until loadProduct gets an ok reply; the click handlers check it before reading stock or
     * price.
     */
    private ProductItem product;

    /**
     * The request travels in a Bundle as a Serializable, so ContentRequest must stay serializable
     * for the launch to carry it.
     */
    public static Intent newIntent(Activity activity, ContentRequest endpoint){
        Intent intent = new Intent(activity, MarketPlaceItemDetailActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable(endpointKey, endpoint);
        intent.putExtras(extras);
        return intent;
    }

    /**
     * Fills the views from a fetched product and leaves them untouched when it is null. The image
     * request is given placeholder200 and a callback that sets the loaded bitmap on productImage.
     * The product type serves as both the toolbar title and the heading.
     */
    private void bindProduct(ProductItem product){
        if(product != null){
            g_2.a(this)
                    .a(product.getImageLarge())
                    .j()
                    .b(R.drawable.placeholder200)
                    .a(R.drawable.placeholder200)
                    .a(new g<Bitmap>() {
                        @Override
                        public void a(Bitmap resource, com.b.a.h.a.c_2<? super Bitmap> animator) {
                            productImage.setImageBitmap(resource);
                        }
                    });
            // Stock is an int, so it is concatenated with "" to make text; setText with a bare int
            // would be read as a resource id.
            stockView.setText(product.getStock()+"");
            // For example, a value of 50 and a name of "points" shows "50 points".
            priceView.setText(product.getPricePointValue() + " " + product.getPricePointName());
            descriptionView.setText(product.getDescription());
            toolbar.setTitle(product.getType());
            titleView.setText(product.getType());
        }
    }

    /**
     * Posts the add request and handles the reply. The progress dialog shown first is closed by
     * whichever listener runs.
     */
    private void addToCart(final ProductItem product, final int quantity){
        Application.getInstance().showProgress(this, "Loading...");
        n.b_2<JSONObject> successListener = new n.b_2<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                Logger.debug(TAG, response.toString());
                try{
                    String code = response.getString("status");
                    Application.getInstance().dismissProgress(MarketPlaceItemDetailActivity.this);
                    if (code.equalsIgnoreCase("ok")){
                        // This count tracks add requests, not units: it grows by one per
                        // successful add whatever the quantity, starting from 0 when nothing is
                        // stored.
                        String cartCount = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.shopping_cart_item_count), "");

                        int count = cartCount.isEmpty() ? 0: Integer.parseInt(cartCount);
                        PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, getString(R.string.shopping_cart_item_count), String.valueOf(count + 1));

                        String totalPayment = PropertyDao.getInstance().getValue(PropertyDao.GLOBAL_USER, getString(R.string.total_payment_redeem));
                        // The redeem total grows by units times unit price: a stored total of 100,
                        // a count of 3 and a price of 50 gives 100 + 150 = 250. A missing total
                        // counts as 0.
                        int total = totalPayment != null ? Integer.parseInt(totalPayment) : 0;
                        // The unit count is read again from countView rather than taken from the
                        // quantity argument, so it matches the request unless the view changed
                        // while the request ran.
                        int count2 = Integer.parseInt(countView.getText().toString());

                        int subtotal = count2*product.getPricePointValue();
                        PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, getString(R.string.total_payment_redeem), String.valueOf(total + subtotal));
                        // For example, a count of 3, a unit of "kg" and a type of "Rice" gives
                        // "3kg Rice", with no space between count and unit.
                        showAddedDialog(count2+product.getUnitName()+" "+product.getType());
                    } else if (code.equalsIgnoreCase("error")){
                        // On an error reply the message defaults to the timeout text and is
                        // replaced by the server's message when that is non-empty.
                        JSONObject error = response.getJSONObject("error");
                        String message = getString(R.string.error_timeout);
                        // Error code 2302 also sets the stock view to 0, without changing the
                        // stored product.
                        if(error.getInt("code") == 2302){
                            stockView.setText("0");
                        }
                        if(error.getString("message") != null && !error.getString("message").isEmpty()){
                            message = error.getString("message");
                        }

                        AlertDialog dialog = new AlertDialog.Builder(MarketPlaceItemDetailActivity.this).create();
                        dialog.setTitle("Shopping Cart");
                        dialog.setMessage(message);
                        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    Application.getInstance().dismissProgress(MarketPlaceItemDetailActivity.this);
                }
            }
        };
        // Turns the failure type into a user message: r gives the timeout text, j or h the
        // no-internet text, and anything else its own message, or "Unknown Error!" when it has
        // none.
        n.a_2 errorListener = new n.a_2() {
            @Override
            public void a(s error) {
                String message = "Unknown Error!";
                if (error instanceof r) { message = Application.getInstance().getString(R.string.error_timeout); }
                else if (error instanceof j || error instanceof h) { message = Application.getInstance().getString(R.string.no_internet_connection);}
                else if (error.getMessage() != null) { message = error.getMessage(); }
                Logger.error(TAG, error.toString());
                Application.getInstance().dismissProgress(MarketPlaceItemDetailActivity.this);
                final AlertDialog dialog = new AlertDialog.Builder(MarketPlaceItemDetailActivity.this).create();
                dialog.setTitle(getString(R.string.dialog_title_alert));
                dialog.setMessage(message);
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int i) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        };
        // The three account values are read at call time, each defaulting to empty, and are sent
        // as form fields with the post.
        String username = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_username_prop), "");
        String user_id = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_user_id_prop), "");
        String session_id = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_session_id_prop), "");
        com.google.a.b.n params = com.google.a.b.n.i()
                .b("username", username)
                .b("user_id", user_id)
                .b("session_id", session_id)
                .b();
        // The URL comes from the product's next add link; for example, ".../add" with a quantity
        // of 3 becomes ".../add/3", while a quantity of 1 or less uses the link unchanged.
        String endpoint = product.getNextShoppingCartAdd().getUrl();
        // A quantity above one is appended to the endpoint as an extra path segment
        if(quantity > 1){
           endpoint = product.getNextShoppingCartAdd().getUrl()+"/"+quantity;
        }
        ApiManager.getInstance().postForm(TAG, endpoint, new SessionErrorListener(this, successListener), errorListener, params);
    }

    /**
     * Fetches the product from its URL, passing empty maps for the two trailing arguments. On an
     * ok status the parsed ProductItem is stored in the field and bound to the views. Any other
     * status leaves the field and views as they were but still closes the progress dialog. The
     * error listener only logs and closes the dialog, so a failed load shows no message.
     */
    private void loadProduct(ContentRequest productEndpoint){
        Application.getInstance().showProgress(this, "Loading");
        n.b_2<JSONObject> successListener = new n.b_2<JSONObject>() {

            @Override
            public void a(JSONObject response) {
                Logger.debug(TAG, response.toString());
                try {
                    String status = response.getString("status");
                    if (status.equalsIgnoreCase("ok")) {
                        JSONObject result = response.getJSONObject("results");
                        ProductItem product = ProductItem.fromJson(result);
                        MarketPlaceItemDetailActivity.this.product = product;
                        bindProduct(product);
                    }
                    Application.getInstance().dismissProgress(MarketPlaceItemDetailActivity.this);
                    try {
                        // This reads the product field, so after a non-ok status it uses whatever
                        // was stored before; the inner try keeps an analytics failure from
                        // reaching the outer handler.
                        AnalyticsTracker.getInstance().sendEventWithExtra(AnalyticsTracker.pages, AnalyticsTracker.marketplacePage, AnalyticsTracker.menuId, "id - " + product.getItemId() + " " + product.getType());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        n.a_2 errorListener = new n.a_2() {
            @Override
            public void a(s error) {
                Logger.error(TAG, error.toString());
                Application.getInstance().dismissProgress(MarketPlaceItemDetailActivity.this);
            }
        };
        ApiManager.getInstance().getForm(TAG, productEndpoint.getUrl(), new SessionErrorListener(this, successListener), errorListener, Collections.EMPTY_MAP, Collections.EMPTY_MAP);
    }

    /**
     * Only defers to the superclass, so nothing here resumes the add after the sign-in started
     * with request code 100 returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both buttons close this activity, and the positive one opens ShoppingCartActivity first. The
     * message and button labels come from remote config, and the success message is used as a
     * format string with the item summary as its argument.
     */
    private void showAddedDialog(String message){
        AlertDialog dialog = new AlertDialog.Builder(MarketPlaceItemDetailActivity.this).create();
        dialog.setTitle("Shopping Cart");
        dialog.setMessage(String.format(RemoteConfigManager.getInstance().getConfigValue("add_to_cart_success_message"), message));
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, RemoteConfigManager.getInstance().getConfigValue("continue_shopping_string"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, RemoteConfigManager.getInstance().getConfigValue("going_to_cart_string"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                startActivity(new Intent(MarketPlaceItemDetailActivity.this, ShoppingCartActivity.class));
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // The three views share this listener and are told apart by id; minus and plus only change
        // the shown count, which add to cart then reads.
        switch(view.getId()){
            case R.id.btn_minus:
                if(product != null) changeQuantity(false, product.getStock());
                break;
            case R.id.btn_plus:
                if(product != null) changeQuantity(true, product.getStock());
                break;
            case R.id.btn_add_cart:
                // An unset state defaults to ACCOUNT_GUEST, so any state other than ACCOUNT_SIGNED_IN goes to
                // sign-in.
                String loginState = PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.account_state_prop), PropertyDao.ACCOUNT_GUEST);
                if(!loginState.equalsIgnoreCase(PropertyDao.ACCOUNT_SIGNED_IN)){
                    startActivityForResult(SignInActivity.createIntentForResult(this, true), 100);
                }else if(product != null){
                    // The quantity is parsed from countView, whose text only changeQuantity
                    // changes in this code.
                    addToCart(product, Integer.parseInt(countView.getText().toString()));
                }
                break;
        }
    }

    /**
     * Keeps the shown count between 1 and max by moving it one step at a time; with max 3, plus
     * does nothing at 3 and minus does nothing at 1. The view text must parse as an int.
     */
    private void changeQuantity(boolean isAdd, int max){
        int count = Integer.parseInt(countView.getText().toString());
        if(isAdd){
            if(count >= max){
                return;
            }else{
                countView.setText(++count+"");
            }
        }else{
            if(count <= 1){
                return;
            }else{
                countView.setText(--count+"");
            }
        }
    }

    /**
     * Must run after setContentView, since each lookup searches the inflated layout, and each cast
     * must match the view type in that layout.
     */
    private void bindViews(){
        appBar = (AppBarLayout)findViewById(R.id.appbar);
        productImage = (ImageView)findViewById(R.id.iv_product);
        titleView = (TextView)findViewById(R.id.tv_title);
        stockView = (TextView)findViewById(R.id.tv_stock);
        priceView = (TextView)findViewById(R.id.tv_price);
        countView = (TextView)findViewById(R.id.tv_count);
        minusButton = (Button)findViewById(R.id.btn_minus);
        minusButton.setOnClickListener(this);
        plusButton = (ImageView)findViewById(R.id.btn_plus);
        plusButton.setOnClickListener(this);
        descriptionView = (TextView)findViewById(R.id.tv_description);
        addCartButton = (LinearLayout)findViewById(R.id.btn_add_cart);
        addCartButton.setOnClickListener(this);
        collapsingToolbar = (CollapsingToolbarLayout)findViewById(R.id.collapsing_toolbar);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The collapsing header takes half the screen height, for example 960 px on a display 1920
        // px tall.
        layoutParams.height = displayMetrics.heightPixels/2;
        collapsingToolbar.setLayoutParams(layoutParams);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setTitleTextColor(getResources().getColor(R.color.med_blue));
        // Installing the toolbar as the action bar is what lets setDisplayHomeAsUpEnabled show the
        // up arrow on it.
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras productRef stays null and is passed to loadProduct as null.
        if(getIntent().getExtras() != null){
            productRef = (ContentRequest) getIntent().getExtras().getSerializable(endpointKey);
        }
        this.setContentView(R.layout.activity_shop_item_detail);

        // setStatusBarColor exists only from Lollipop on, and it takes effect only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set on the window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.med_blue));
        }

        bindViews();

        try {
            // The banner loads only when the config status for "marketPlaceDetail" is 1; any
            // exception from the ad config is caught so the screen still opens.
            if (AdManager.getInstance().getPersistentBannerConfig().getStatus("marketPlaceDetail") == 1) {

                AdManager.getInstance().loadPersistentBanner(this);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The product load starts here, after onCreate has bound the views that bindProduct writes
     * into.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        loadProduct(productRef);
    }
}
