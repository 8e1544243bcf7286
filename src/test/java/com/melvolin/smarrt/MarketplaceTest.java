package com.melvolin.smarrt;

import static com.melvolin.smarrt.AppDriver.find;
import static com.melvolin.smarrt.AppDriver.idle;
import static com.melvolin.smarrt.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.service2.AppDatabaseHelper;
import com.melvolin.smarrt.ui.CheckoutActivity;
import com.melvolin.smarrt.ui.MainActivity;
import com.melvolin.smarrt.ui.MarketPlaceActivity;
import com.melvolin.smarrt.ui.MarketPlaceItemDetailActivity;
import com.melvolin.smarrt.ui.ShoppingCartActivity;
import com.melvolin.smarrt.ui.SignInActivity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The points marketplace (browse, product detail and add to cart, cart, checkout)
 * driven from the home screen's shop icon against the stand-in server. The server's carts and points
 * live for the whole class, so each test uses its own account (seed: budi 40 points, sari 120,
 * andi 0, rina 500; Book Voucher 100 points stock 5, Data Package 50 stock 20, Study Mug 200 stock 1).
 */
@RunWith(RobolectricTestRunner.class)
public class MarketplaceTest {

    /** The app's database helper outlives a test in this JVM: start each test as a fresh install. */
    @Before
    public void freshInstall() {
        AppDatabaseHelper.getInstance().getWritableDatabase().delete("property", null, null);
    }

    // A guest browses the tabs, taps the cart, signs in through the app and sees the points.
    @Test
    public void guestBrowsesShopAndSignsInFromTheCartIcon() throws Exception {
        ActivityController<MarketPlaceActivity> shopCtl = openShop();
        MarketPlaceActivity shop = shopCtl.get();
        List<String> texts = AppDriver.texts(shop.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Vouchers", "Merchandise", "Book Voucher", "A voucher for any book", "100")));
        assertEquals(View.GONE, shop.findViewById(R.id.coin_panel).getVisibility());
        assertTrue(shop.findViewById(R.id.iv_shopping_cart).isShown());

        shop.findViewById(R.id.iv_shopping_cart).performClick();
        shopCtl.pause().stop();
        Intent signInIntent = lastStartedForResult(shop);
        SignInActivity signIn = SignedInUser.signInWithForm(signInIntent, "budi@example.com", "budi123");
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());

        shadowOf(shop).receiveResult(signInIntent, Activity.RESULT_OK, new Intent());
        shopCtl.restart().resume();
        TextView points = shop.findViewById(R.id.tv_coin);
        AppDriver.waitUntil(() -> "40 Point".equals(points.getText().toString()), 10000);
        assertEquals(View.VISIBLE, shop.findViewById(R.id.coin_panel).getVisibility());

        shop.findViewById(R.id.iv_shopping_cart).performClick();
        assertEquals(ShoppingCartActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
    }

    // Open a product, raise the quantity, add it; the cart badge and the points left show it.
    @Test
    public void productDetailAddsChosenQuantityToCart() throws Exception {
        SignedInUser.signIn("login-by-facebook", new JSONObject().put("oauth_token", "fb-token-sari"), "2");
        ActivityController<MarketPlaceActivity> shopCtl = openShop();
        MarketPlaceActivity shop = shopCtl.get();
        AppDriver.waitUntil(() -> "120 Point".equals(text(shop, R.id.tv_coin)), 10000);

        MarketPlaceItemDetailActivity detail = openProduct(shopCtl, "Data Package");
        assertEquals("Data Package", text(detail, R.id.tv_title));
        assertEquals("20", text(detail, R.id.tv_stock)); // rina's checkout buys a Book Voucher, nobody buys this
        assertEquals("50 Points", text(detail, R.id.tv_price));
        assertEquals("Sent to your phone number.", text(detail, R.id.tv_description));
        detail.findViewById(R.id.btn_plus).performClick();
        detail.findViewById(R.id.btn_add_cart).performClick();
        AlertDialog added = waitForAlert(null);
        assertEquals("2package Data Package berhasil masuk ke keranjang. Apakah anda ingin melihat keranjang belanja?",
                shadowOf(added).getMessage().toString());
        assertEquals(Integer.valueOf(2), serverCart().get("502"));

        added.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "Continue Shopping"
        idle();
        assertTrue(detail.isFinishing());
        shopCtl.restart().resume();
        AppDriver.waitUntil(() -> "20 Point".equals(text(shop, R.id.tv_coin)), 10000);
        assertEquals("1", text(shop, R.id.tv_count_badges));
    }

    // Product detail branches: a guest's add goes to sign-in; the quantity stays within 1..stock; the server's
    // out-of-stock answer (2302) shows stock 0 and its message.
    @Test
    public void productDetailKeepsQuantityInStockAndReportsOutOfStock() throws Exception {
        ActivityController<MarketPlaceActivity> shopCtl = openShop();
        MarketPlaceItemDetailActivity detail = openProduct(shopCtl, "Study Mug");
        detail.findViewById(R.id.btn_add_cart).performClick();
        assertEquals(SignInActivity.class.getName(), lastStartedForResult(detail).getComponent().getClassName());

        SignedInUser.signIn("login-by-google", new JSONObject().put("oauth_token", "google-token-andi"), "3");
        detail.findViewById(R.id.btn_plus).performClick();
        assertEquals("1", text(detail, R.id.tv_count));
        detail.findViewById(R.id.btn_minus).performClick();
        assertEquals("1", text(detail, R.id.tv_count));

        detail.findViewById(R.id.btn_add_cart).performClick();
        AlertDialog added = waitForAlert(null);
        assertEquals(Integer.valueOf(1), serverCart().get("503"));
        added.dismiss();
        assertEquals("1", text(detail, R.id.tv_stock));

        detail.findViewById(R.id.btn_add_cart).performClick();
        AlertDialog refused = waitForAlert(added);
        assertEquals("Study Mug is out of stock", shadowOf(refused).getMessage().toString());
        assertEquals("0", text(detail, R.id.tv_stock));
        assertEquals(Integer.valueOf(1), serverCart().get("503"));
    }

    // A tap on plus while the product is still loading does nothing; once it shows, plus counts up.
    @Test
    public void productDetailIgnoresPlusUntilTheProductShows() throws Exception {
        ActivityController<MarketPlaceActivity> shopCtl = openShop();
        card(shopCtl.get(), "Data Package").performClick();
        shopCtl.pause().stop();
        MarketPlaceItemDetailActivity detail;
        synchronized (TestApp.server) { // a slow server: it answers the product's request only after the tap
            detail = next(shopCtl.get(), MarketPlaceItemDetailActivity.class).get();
            detail.findViewById(R.id.btn_plus).performClick();
        }
        assertEquals("1", text(detail, R.id.tv_count));

        AppDriver.waitUntil(() -> "Data Package".equals(text(detail, R.id.tv_title)), 10000);
        detail.findViewById(R.id.btn_plus).performClick();
        assertEquals("2", text(detail, R.id.tv_count));
    }

    // Each card keeps the quantity picked on it: 3 on one card, then 2 on another; the first card's cart icon
    // reports 3 added.
    @Test
    public void shopCardAddsTheQuantityPickedOnThatCard() throws Exception {
        SignedInUser.signIn("login-by-google", new JSONObject().put("oauth_token", "google-token-andi"), "3");
        ActivityController<MarketPlaceActivity> shopCtl = openShop();
        MarketPlaceActivity shop = shopCtl.get();
        pickQuantity(shop, "Book Voucher", 3);
        pickQuantity(shop, "Data Package", 2);
        card(shop, "Book Voucher").findViewById(R.id.iv_chart).performClick();
        AlertDialog added = waitForAlert(null);
        assertEquals("3voucher Book Voucher berhasil masuk ke keranjang. Apakah anda ingin melihat keranjang belanja?",
                shadowOf(added).getMessage().toString());
    }

    // The cart lists what was added (here by the shop card's quick add) with its total;
    // deleting rows reaches the server, and an emptied cart (2300) shows the empty panel.
    @Test
    public void cartListsItemsAndRemovesThemUntilEmpty() throws Exception {
        SignedInUser.signIn("rina@example.com", "rina123");
        ActivityController<MarketPlaceActivity> shopCtl = openShop();
        MarketPlaceActivity shop = shopCtl.get();
        quickAdd(shop, "Book Voucher", null);
        AlertDialog added = quickAdd(shop, "Data Package", ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("1package Data Package berhasil masuk ke keranjang. Apakah anda ingin melihat keranjang belanja?", shadowOf(added).getMessage().toString());

        ShoppingCartActivity cart = openCart(shopCtl);
        List<String> texts = AppDriver.texts(cart.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Book Voucher", "Data Package", "Quantity: 1 voucher", "150 pts")));

        delete(cart, "Book Voucher");
        AppDriver.waitUntil(() -> !AppDriver.texts(cart.getWindow().getDecorView()).contains("Book Voucher"), 10000);
        assertEquals("50 pts", text(cart, R.id.tv_total_price));
        assertEquals(Map.of("502", 1), serverCart());

        delete(cart, "Data Package");
        AppDriver.waitUntil(() -> cart.findViewById(R.id.empty_cart_panel).getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, cart.findViewById(R.id.panel_checkout).getVisibility());
        assertEquals("0", SignedInUser.stored(R.string.shopping_cart_item_count));
        assertEquals("0", SignedInUser.stored(R.string.total_payment_redeem));
        assertTrue(serverCart().isEmpty());
    }

    // Checkout fills the form from the profile, spends the points on the server and closes the
    // shopping screens.
    @Test
    public void checkoutSpendsPointsAndClosesShop() throws Exception {
        SignedInUser.signIn("rina@example.com", "rina123");
        ActivityController<MarketPlaceActivity> shopCtl = openShop();
        MarketPlaceActivity shop = shopCtl.get();
        int before = SignedInUser.points();
        card(shop, "Book Voucher").findViewById(R.id.iv_chart).performClick();
        waitForAlert(null).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // "Ya" opens the cart
        ShoppingCartActivity cart = cartOpened(shopCtl);
        assertEquals("100 pts", text(cart, R.id.tv_total_price));

        CheckoutActivity checkout = openCheckout(cart);
        assertEquals("100 pts", text(checkout, R.id.tv_total_coin));
        assertEquals("1 Item", text(checkout, R.id.tv_total_item));
        assertEquals("Rina Wulandari", text(checkout, R.id.et_name));
        assertEquals("Jl. Kenanga 5", text(checkout, R.id.et_address));
        assertEquals("+628121110001", text(checkout, R.id.et_phone));
        ((CheckBox) checkout.findViewById(R.id.cb_terms)).setChecked(true);
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        checkout.findViewById(R.id.btn_finish).performClick();
        AlertDialog confirm = waitForAlert(last);
        assertEquals("Check out now? The points for the items in your cart will be spent.", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        AlertDialog done = waitForAlert(confirm);
        assertEquals("Success", shadowOf(done).getTitle().toString());
        assertTrue(shadowOf(done).getMessage().toString(), shadowOf(done).getMessage().toString().startsWith("Thank you! Order #"));
        assertEquals(before - 100, SignedInUser.points());
        assertTrue(serverCart().isEmpty());
        JSONObject profile = SignedInUser.post("profile", SignedInUser.ids()).getJSONObject("results");
        assertEquals("Jl. Kenanga 5", profile.getString("address"));
        assertEquals("628121110001", profile.getString("phone_number"));
        assertEquals("0", SignedInUser.stored(R.string.shopping_cart_item_count));

        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(checkout.isFinishing());
        assertTrue(cart.isFinishing());
        assertTrue(shop.isFinishing());
    }

    // Checkout branches: the form's checks stop a checkout before the server (missing field, phone
    // length, terms), and the server's "not enough points" (2303) is shown with nothing spent.
    @Test
    public void checkoutChecksFormThenShowsNotEnoughPoints() throws Exception {
        SignedInUser.signIn("budi@example.com", "budi123");
        ActivityController<MarketPlaceActivity> shopCtl = openShop();
        quickAdd(shopCtl.get(), "Book Voucher", null);
        CheckoutActivity checkout = openCheckout(openCart(shopCtl));
        idle();
        assertEquals("Budi Santoso", text(checkout, R.id.et_name));
        assertEquals("", text(checkout, R.id.et_address)); // budi has no address on the server

        AlertDialog shown = refusal(checkout, null, "Please complete your profile before checking out.");
        ((EditText) checkout.findViewById(R.id.et_address)).setText("Jl. Mawar 9");
        shown = refusal(checkout, shown, "Please complete your profile before checking out."); // postal code still empty
        ((EditText) checkout.findViewById(R.id.et_postal_code)).setText("40111");
        ((EditText) checkout.findViewById(R.id.et_phone)).setText("+1234");
        shown = refusal(checkout, shown, "Please enter a valid phone number.");
        ((EditText) checkout.findViewById(R.id.et_phone)).setText("+62812345");
        shown = refusal(checkout, shown, "Please accept the terms and conditions.");
        assertEquals("", SignedInUser.post("profile", SignedInUser.ids()).getJSONObject("results").getString("address")); // nothing sent yet

        ((CheckBox) checkout.findViewById(R.id.cb_terms)).setChecked(true);
        checkout.findViewById(R.id.btn_finish).performClick();
        AlertDialog confirm = waitForAlert(shown);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog refused = waitForAlert(confirm);
        assertTrue(shadowOf(refused).getMessage().toString(), shadowOf(refused).getMessage().toString().startsWith("Not enough points: you need"));
        assertEquals(40, SignedInUser.points());
        assertFalse(serverCart().isEmpty());
        assertFalse(checkout.isFinishing());
    }

    // ---- driving the app ----

    /** Launches the app, taps the home screen's shop icon and waits for the products. */
    private static ActivityController<MarketPlaceActivity> openShop() throws Exception {
        MainActivity main = AppDriver.launch(MainActivity.class);
        if (PropertyDao.ACCOUNT_SIGNED_IN.equals(SignedInUser.stored(R.string.account_state_prop))) {
            // signed in: the home screen's header has its points from the server before the shop opens
            AppDriver.waitUntil(() -> SignedInUser.stored(R.string.account_point_prop) != null, 10000);
        }
        main.findViewById(R.id.shop_bar).performClick();
        ActivityController<MarketPlaceActivity> shop = next(main, MarketPlaceActivity.class);
        AppDriver.waitUntil(() -> find(shop.get().getWindow().getDecorView(), "Book Voucher") != null, 10000);
        return shop;
    }

    /** Taps Finish on the checkout form and expects the given refusal; returns its dialog, closed. */
    private static AlertDialog refusal(CheckoutActivity checkout, AlertDialog previous, String message) throws Exception {
        checkout.findViewById(R.id.btn_finish).performClick();
        AlertDialog shown = waitForAlert(previous);
        assertEquals(message, shadowOf(shown).getMessage().toString());
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return shown;
    }

    private static MarketPlaceItemDetailActivity openProduct(ActivityController<MarketPlaceActivity> shopCtl, String title) throws Exception {
        card(shopCtl.get(), title).performClick();
        shopCtl.pause().stop();
        MarketPlaceItemDetailActivity detail = next(shopCtl.get(), MarketPlaceItemDetailActivity.class).get();
        AppDriver.waitUntil(() -> title.equals(text(detail, R.id.tv_title)), 10000);
        return detail;
    }

    /** Picks the quantity in a product card's spinner. */
    private static void pickQuantity(MarketPlaceActivity shop, String title, int quantity) {
        ((Spinner) card(shop, title).findViewById(R.id.sp_quantity)).setSelection(quantity - 1, false);
        idle();
    }

    /** Taps the cart icon on a product card; returns the "added" dialog. */
    private static AlertDialog quickAdd(MarketPlaceActivity shop, String title, AlertDialog previous) throws Exception {
        card(shop, title).findViewById(R.id.iv_chart).performClick();
        AlertDialog added = waitForAlert(previous);
        added.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        return added;
    }

    private static ShoppingCartActivity openCart(ActivityController<MarketPlaceActivity> shopCtl) throws Exception {
        shopCtl.get().findViewById(R.id.iv_shopping_cart).performClick();
        return cartOpened(shopCtl);
    }

    /** The cart the shop opened, once it has loaded. */
    private static ShoppingCartActivity cartOpened(ActivityController<MarketPlaceActivity> shopCtl) throws Exception {
        shopCtl.pause().stop();
        ShoppingCartActivity cart = next(shopCtl.get(), ShoppingCartActivity.class).get();
        AppDriver.waitUntil(() -> cart.findViewById(R.id.panel_checkout).getVisibility() == View.VISIBLE
                || cart.findViewById(R.id.empty_cart_panel).getVisibility() == View.VISIBLE, 10000);
        return cart;
    }

    private static CheckoutActivity openCheckout(ShoppingCartActivity cart) throws Exception {
        cart.findViewById(R.id.btn_checkout).performClick();
        CheckoutActivity checkout = next(cart, CheckoutActivity.class).get();
        AppDriver.waitUntil(() -> !text(checkout, R.id.et_name).isEmpty(), 10000);
        return checkout;
    }

    private static void delete(ShoppingCartActivity cart, String title) throws Exception {
        View row = find(cart.findViewById(R.id.recyclerview), title);
        while (row.findViewById(R.id.iv_delete) == null) row = (View) row.getParent();
        row.findViewById(R.id.iv_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure want to delete " + title + " from shopping chart?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) throws Exception {
        Intent next = AppDriver.started(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    /** The intent the app started last (Robolectric records every start, for a result or not). */
    private static Intent lastStartedForResult(Activity from) {
        Intent last = null;
        for (org.robolectric.shadows.ShadowActivity.IntentForResult i; (i = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
            if (last == null) last = i.intent; // the most recent comes first
        }
        while (shadowOf(from).getNextStartedActivity() != null) { }
        return last;
    }

    private static AlertDialog waitForAlert(AlertDialog previous) throws Exception {
        AppDriver.waitUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d != previous && d.isShowing();
        }, 10000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The product card (or cart row) whose title is the given text. */
    private static View card(Activity activity, String title) {
        View v = find(activity.getWindow().getDecorView(), title);
        while (v.getId() != R.id.cardview) v = (View) v.getParent();
        return v;
    }

    // ---- the server, as the signed-in user sees it ----

    /** The user's cart on the server: product id to quantity. */
    private static Map<String, Integer> serverCart() throws Exception {
        Map<String, Integer> cart = new LinkedHashMap<>();
        JSONObject r = SignedInUser.post("redeem-point-shopping-cart-list/1", SignedInUser.ids());
        if (!"ok".equals(r.getString("status"))) {
            assertEquals(2300, r.getJSONObject("error").getInt("code"));
            return cart;
        }
        JSONArray list = r.getJSONObject("results").getJSONArray("list");
        for (int i = 0; i < list.length(); i++) cart.put(list.getJSONObject(i).getString("item_id"), list.getJSONObject(i).getInt("quantity"));
        return cart;
    }
}
