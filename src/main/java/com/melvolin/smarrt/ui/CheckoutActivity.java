/*
 * Collects a shipping profile and places the order posted to redeemPointShoppingCartPayUrl for the
 * current cart. Each resume reloads the profile over the network and fills the form. Pressing
 * finish validates the form, asks for confirmation, saves the edited profile, and only after that
 * save succeeds posts the checkout. Network failures show one shared error view whose retry
 * re-runs whichever step failed last. A successful checkout sets the stored cart count and redeem
 * total to "0" and closes the shopping screens. Every request sends the username, user id and
 * session id stored under the global user, each defaulting to "".
 */
package com.melvolin.smarrt.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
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
import com.melvolin.smarrt.service2.ActivityNavigator;
import com.melvolin.smarrt.service2.AnalyticsTracker;
import com.melvolin.smarrt.service2.ApiManager;
import com.melvolin.smarrt.ui.content2.LinkTextHelper;
import com.melvolin.smarrt.ui.content2.SingleInstanceActivity;
import com.melvolin.smarrt.util.Logger;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import tr.xip.errorview.ErrorView;

/**
 * The activity is its own listener for both the swipe-to-refresh gesture and the finish button;
 * both are wired in bindViews.
 */
public class CheckoutActivity extends SingleInstanceActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private static final String logTag = CheckoutActivity.class.getSimpleName();

    /**
     * Shared by the profile load, the profile save and the checkout. Each success hides it, and
     * each failure shows it with a retry bound to the failed step.
     */
    private ErrorView errorView;

    private CheckBox termsCheckBox;
    private EditText nameEdit, addressEdit, cityEdit, postalCodeEdit, emailEdit, phoneEdit;
    private Spinner provinceSpinner;
    private TextView termsText;
    private TextView totalItemText, totalCoinText;
    private Button finishButton;
    private SwipeRefreshLayout swipeRefresh;
    private Toolbar toolbar;

    /**
     * The total_redem string is not parsed; loadProfile shows it as given in totalCoinText once a
     * profile response with status ok arrives.
     */
    public static Intent newIntent(Activity activity, String totalredem){
        Intent intent = new Intent(activity, CheckoutActivity.class);
        intent.putExtra("total_redem", totalredem);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        bindViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume also overwrites the form whenever the user comes back, for
        // example from the terms web page. Name and email are always replaced, while phone,
        // address, postal code, city and province are replaced only when the server sends a
        // non-empty value.
        onRefresh();
    }

    /**
     * The task code picks what retry runs: 0 reloads the profile, 1 saves the profile again, 2
     * posts the checkout again. Any other code makes retry do nothing.
     */
    private tr.xip.errorview.c_2 createRetryListener(final int task) {
        return new tr.xip.errorview.c_2() {
            @Override
            public void a() {
                switch (task){
                    case 0:
                        //retry load profile
                        onRefresh();
                        break;
                    case 1:
                        //retry update profile
                        updateProfileAsync();
                        break;
                    case 2:
                        // submitCheckout never shows progress itself. On the normal path the
                        // indicator is still open from updateProfile, so a retry must open it here
                        // for the checkout listeners' dismissProgress to close.
                        Application.getInstance().showProgress(CheckoutActivity.this, "Loading");
                        submitCheckout();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Each call replaces the retry callback, so retry always repeats the most recent failure's
     * task, not an earlier one.
     */
    private void showError(int task, String errorMessage) {
        errorView.setVisibility(View.VISIBLE);
        errorView.setErrorSubtitle(errorMessage);
        errorView.setOnRetryListener(createRetryListener(task));
    }

    private void setupToolbar(Toolbar toolbar) {
        toolbar.setTitle("Checkout");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setSupportActionBar(toolbar);
    }

    /**
     * A null handler leaves that button off the dialog. Every caller here passes an OK handler,
     * and only the checkout confirmation also adds CANCEL.
     */
    private void showDialog(String title, String message, DialogInterface.OnClickListener doneHandler, DialogInterface.OnClickListener cancelHandler) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // Setting Dialog Title
        alertDialog.setTitle(title);

        // Setting Dialog Message
        alertDialog.setMessage(message);

        // Setting OK Button
        if (doneHandler != null) {
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", doneHandler);
        }

        if (cancelHandler != null) {
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL", cancelHandler);
        }

        alertDialog.show();
    }


    /**
     * Accepts 5 to 15 characters, counted after one leading "+" is dropped. Only the length is
     * checked, not which characters are used. Examples: "+62812345" becomes "62812345", length 8,
     * valid; "+1234" becomes "1234", length 4, rejected; "12345" is valid.
     */
    private static boolean isValidPhone(EditText edittext) {
        if (edittext.getText().toString().startsWith("+")) {
            String phone = edittext.getText().toString().substring(1, edittext.getText().length());
            if (phone.length() > 15 || phone.length() < 5) {
                return false;
            } else {
                return true;
            }
        } else {
            if (edittext.getText().length() > 15 || edittext.getText().length() < 5) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * An empty field also takes focus, so the first empty field found by validateForm is where the
     * cursor lands. Whitespace-only text counts as filled.
     */
    private static boolean isFilled(TextView editText) {
        boolean isFilled = false;
        if (!TextUtils.isEmpty(editText.getText())) {
            isFilled = true;
        } else {
            editText.requestFocus();
        }
        return isFilled;
    }

    /**
     * GONE removes the error view from layout, so the form takes back its space.
     */
    private void hideError() {
        errorView.setVisibility(View.GONE);
        errorView.destroyDrawingCache();
    }

    /**
     * Must run in onCreate before onResume, because onRefresh uses swipeRefresh and loadProfile
     * writes into these views.
     */
    private void bindViews() {

        termsCheckBox = (CheckBox) findViewById(R.id.cb_terms);
        totalItemText = (TextView) findViewById(R.id.tv_total_item);
        totalCoinText = (TextView) findViewById(R.id.tv_total_coin);
        termsText = (TextView) findViewById(R.id.tv_terms);
        nameEdit = (EditText) findViewById(R.id.et_name);
        addressEdit = (EditText) findViewById(R.id.et_address);
        cityEdit = (EditText) findViewById(R.id.et_city);
        provinceSpinner = (Spinner) findViewById(R.id.et_province);
        postalCodeEdit = (EditText) findViewById(R.id.et_postal_code);
        emailEdit = (EditText) findViewById(R.id.et_email);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        finishButton = (Button) findViewById(R.id.btn_finish);
        finishButton.setOnClickListener(this);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        errorView = (ErrorView) findViewById(R.id.error_view);

        setupToolbar(toolbar);

        // Only the terms_link part of the terms text is clickable. Tapping it opens
        // WebviewActivity on term_url.
        LinkTextHelper.setClickableText(this, termsText, getString(R.string.term_text_shoopping), getString(R.string.terms_link), new LinkTextHelper.LinkClickListener() {
            @Override
            public void onLinkClick() {
                Logger.debug(logTag, "click term and condition");
                String url = getString(R.string.term_url);
                startActivity(WebviewActivity.createIntent(CheckoutActivity.this, getString(R.string.term_title), url));
            }
        });
    }

    /**
     * Checks run in a fixed order (name, address, city, email, phone, postal code) and stop at the
     * first empty one. The province spinner is not checked here.
     */
    private boolean validateForm() {
        if (!isFilled(nameEdit)) {
            return false;
        }
        if (!isFilled(addressEdit)) {
            return false;
        }
        if (!isFilled(cityEdit)) {
            return false;
        }
        if (!isFilled(emailEdit)) {
            return false;
        }
        if (!isFilled(phoneEdit)) {
            return false;
        }
        if (!isFilled(postalCodeEdit)) {
            return false;
        }
        return true;
    }

    /**
     * The spinner adapter is rebuilt on every profile load. The returned list is the one backing
     * the adapter, so its indexOf positions match spinner positions.
     */
    private List<String> loadProvinces() {
        String[] detail = getResources().getStringArray(R.array.province);
        final List<String> list = Arrays.asList(detail);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(CheckoutActivity.this, R.layout.item_spinner, R.id.tv_spinner, list);
        provinceSpinner.setAdapter(adapter);

        return list;
    }

    /**
     * updateProfile is run through runInBackground, both from the confirmation dialog and from
     * retry task 1.
     */
    private void updateProfileAsync() {
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                updateProfile();
            }
        });
    }

    /**
     * Posts the order. It runs only after a profile save returns status ok, or from retry task 2.
     */
    private void submitCheckout() {

        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {

                n.b_2<JSONObject> responseListener = new n.b_2<JSONObject>() {
                    @Override
                    public void a(JSONObject response) {
                        Logger.debug(logTag, response.toString());

                        try {

                            String status = response.getString("status");

                            // A status other than ok or error (compared ignoring case) changes
                            // nothing on screen; only the finally block runs.
                            if (status.equalsIgnoreCase("ok")) {
                                JSONObject result = response.getJSONObject("results");
                                hideError();

                                String message = result.getString("message");

                                // The cart item count and redeem total are stored as strings.
                                // Resetting them to "0" means later screens read an empty cart.
                                PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, getString(R.string.shopping_cart_item_count), "0");
                                PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, getString(R.string.total_payment_redeem), "0");

                                DialogInterface.OnClickListener submitHandler = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The success dialog has no cancel button. Its OK closes
                                        // every shopping activity and then this one.
                                        ActivityNavigator.getInstance().finishShoppingActivities();
                                        CheckoutActivity.this.finish();
                                    }
                                };
                                showDialog("Success", message, submitHandler, null);

                            } else if (status.equalsIgnoreCase("error")) {

                                JSONObject err = response.getJSONObject("error");

                                String errMsg = getString(R.string.default_alert);

                                // If the message is empty, the default_alert text is kept. If the
                                // error object or its message key is missing, getString throws and
                                // the catch below only prints the stack trace, so no dialog
                                // appears.
                                if (err.getString("message") != null && !err.getString("message").isEmpty()) {
                                    errMsg = err.getString("message");
                                }

                                DialogInterface.OnClickListener doneHandler = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                };
                                showDialog(getString(R.string.dialog_title_alert), errMsg, doneHandler, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Runs on every outcome of the response, including a JSON failure, so
                            // the progress indicator never stays open after a reply.
                            Application.getInstance().dismissProgress(CheckoutActivity.this);
                        }
                    }
                };


                n.a_2 errorListener = new n.a_2() {
                    @Override
                    public void a(s error) {
                        Logger.error(logTag, error.toString());
                        Application.getInstance().dismissProgress(CheckoutActivity.this);

                        String errMsg = getString(R.string.default_alert);

                        // The error type picks the text: r gives error_timeout, j or h gives
                        // no_internet_connection, and anything else uses the error's own message,
                        // or default_alert when that message is null.
                        if (error instanceof r) {
                            errMsg = Application.getInstance().getString(R.string.error_timeout);

                        } else if ((error instanceof j) || (error instanceof h)) {
                            errMsg = Application.getInstance().getString(R.string.no_internet_connection);
                        } else if (error.getMessage() != null) {
                            errMsg = error.getMessage();
                        }

                        // Task 2 ties retry to re-posting the checkout, not to saving the profile
                        // again.
                        showError(2, errMsg);
                    }
                };

                // submit order do here
                String userName = PropertyDao.getInstance().getValueOrDefault(
                        PropertyDao.GLOBAL_USER,
                        Application.getInstance().getString(R.string.account_username_prop),
                        "");
                String userId = PropertyDao.getInstance().getValueOrDefault(
                        PropertyDao.GLOBAL_USER,
                        Application.getInstance().getString(R.string.account_user_id_prop),
                        "");
                String sessionId = PropertyDao.getInstance().getValueOrDefault(
                        PropertyDao.GLOBAL_USER,
                        Application.getInstance().getString(R.string.account_session_id_prop),
                        "");

                // Only the three session values are sent. The cart contents are not part of this
                // request.
                com.google.a.b.n requestParam = com.google.a.b.n.i()
                        .b("username", userName)
                        .b("user_id", userId)
                        .b("session_id", sessionId)
                        .b();

                ApiManager.getInstance().postForm(
                        logTag,
                        ApiManager.getInstance().redeemPointShoppingCartPayUrl,
                        new SessionErrorListener(CheckoutActivity.this, responseListener),
                        errorListener,
                        requestParam);

            }


        });
    }

    /**
     * The request is sent from the calling thread. The form is filled later through
     * postToMainThread.
     */
    private void loadProfile() {

        n.b_2<JSONObject> responseListener = new n.b_2<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                Logger.debug(logTag, response.toString());

                try {

                    String status = response.getString("status");

                    if (status.equalsIgnoreCase("ok")) {
                        hideError();
                        JSONObject result = response.getJSONObject("results");
                        // fullname and email are read without a presence check, so if either is
                        // missing the whole update is skipped and only the error is logged. The
                        // other fields are optional.
                        String fullname = result.getString("fullname");
                        final String email = result.getString("email");
                        String gender = null;
                        String birthday = null;
                        String phoneNumber = null;

                        // Each optional field stays null when its key is absent or holds JSON
                        // null, which later leaves the matching form field untouched.
                        if (result.has("gender") && !result.isNull("gender")) {
                            gender = result.getString("gender");
                        }

                        if (result.has("birth_date") && !result.isNull("birth_date")) {
                            birthday = result.getString("birth_date");
                        }

                        if (result.has("phone_number") && !result.isNull("phone_number")) {
                            phoneNumber = result.getString("phone_number");
                        }

                        String address = null;
                        String city = null;
                        String province = null;
                        String countryName = null;
                        String countryCode = "62"; // default code for Indonesia
                        String pictureUrl = null;
                        String postalCode = null;

                        if (result.has("address") && !result.isNull("address")) {
                            address = result.getString("address");
                        }

                        if (result.has("city") && !result.isNull("city")) {
                            city = result.getString("city");
                        }

                        if (result.has("province") && !result.isNull("province")) {
                            province = result.getString("province");
                        }

                        if (result.has("country_name") && !result.isNull("country_name")) {
                            countryName = result.getString("country_name");
                        }

                        if (result.has("country_code") && !result.isNull("country_code")) {
                            countryCode = result.getString("country_code");
                        }

                        if (result.has("url_picture") && !result.isNull("url_picture")) {
                            pictureUrl = result.getString("url_picture");
                        }

                        if (result.has("postal_code") && !result.isNull("postal_code")) {
                            postalCode = result.getString("postal_code");
                        }

                        final String phoneNum = phoneNumber;
                        final String addr = address;
                        final String provinceName = province;
                        final String cityName = city;
                        final String postal = postalCode;

                        final String finalCountryCode = countryCode;
                        Application.getInstance().postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                String totalItem = PropertyDao.getInstance()
                                        .getValueOrDefault(PropertyDao.GLOBAL_USER,
                                                getString(R.string.shopping_cart_item_count),
                                                "");

                                // With no stored count, the default "" gives " Item".
                                totalItemText.setText(totalItem+" Item");
                                totalCoinText.setText(getIntent().getStringExtra("total_redem"));

                                // A non-empty email from the server is locked against edits.
                                // Without one, the field is cleared and left editable.
                                if (email != null && !email.isEmpty()) {
                                    emailEdit.setText(email);
                                    emailEdit.setEnabled(false);
                                } else {
                                    emailEdit.setText("");
                                    emailEdit.setEnabled(true);
                                }

                                nameEdit.setText(fullname);

                                if (phoneNum != null && !phoneNum.isEmpty()) {
                                    String currPhoneNum = phoneNum;
                                    if (currPhoneNum.startsWith("+")) {
                                        currPhoneNum = currPhoneNum.substring(1, currPhoneNum.length());
                                    }
                                    if (finalCountryCode != null && currPhoneNum.startsWith(finalCountryCode)) {
                                        currPhoneNum = currPhoneNum.substring(finalCountryCode.length(), currPhoneNum.length());
                                    }

                                    // The phone number is shown as received, with "+" prepended
                                    // when missing. For example, "62812" is shown as "+62812".
                                    phoneEdit.setText(phoneNum.startsWith("+") ? phoneNum : "+" + phoneNum);
                                }

                                if (addr != null && !addr.isEmpty()) {
                                    addressEdit.setText(addr);
                                }

                                if (postal != null && !postal.isEmpty()) {
                                    postalCodeEdit.setText(postal);
                                }

                                if (cityName != null && !cityName.isEmpty()) {
                                    cityEdit.setText(cityName);
                                }

                                final List<String> list = loadProvinces();
                                if (provinceName != null && !provinceName.isEmpty()) {
                                    // A province name that is not in the province resource list
                                    // gives indexOf -1.
                                    provinceSpinner.setSelection(list.indexOf(provinceName));
                                }
                            }
                        });


                    }

                } catch (Exception e) {
                    Logger.error(logTag, e.getMessage());
                } finally {
                    // Stops both the progress indicator and the pull-to-refresh spinner on every
                    // reply, including a status other than ok, for which nothing else happens.
                    Application.getInstance().dismissProgress(CheckoutActivity.this);
                    swipeRefresh.setRefreshing(false);
                }
            }
        };


        // Uses the same error-to-message mapping as the checkout request, but retry task 0 reloads
        // the profile.
        n.a_2 errorListener = new n.a_2() {
            @Override
            public void a(s error) {
                Application.getInstance().dismissProgress(CheckoutActivity.this);

                String errMsg = getString(R.string.default_alert);

                if (error instanceof r) {
                    errMsg = Application.getInstance().getString(R.string.error_timeout);

                } else if ((error instanceof j) || (error instanceof h)) {
                    errMsg = Application.getInstance().getString(R.string.no_internet_connection);
                } else if (error.getMessage() != null) {
                    errMsg = error.getMessage();
                }

                Application.getInstance().dismissProgress(CheckoutActivity.this);
                swipeRefresh.setRefreshing(false);
                showError(0, errMsg);
                Logger.error(logTag, error.toString());
            }
        };


        String userName = PropertyDao.getInstance().getValueOrDefault(
                PropertyDao.GLOBAL_USER,
                this.getString(R.string.account_username_prop),
                "");
        String userId = PropertyDao.getInstance().getValueOrDefault(
                PropertyDao.GLOBAL_USER,
                this.getString(R.string.account_user_id_prop),
                "");
        String sessionId = PropertyDao.getInstance().getValueOrDefault(
                PropertyDao.GLOBAL_USER,
                this.getString(R.string.account_session_id_prop),
                "");

        com.google.a.b.n requestParam = com.google.a.b.n.i()
                .b("username", userName)
                .b("user_id", userId)
                .b("session_id", sessionId)
                .b();

        // The tag "profile" is passed as the first argument, where submitCheckout passes logTag.
        ApiManager.getInstance().postForm("profile", ApiManager.getInstance().profileUrl, new SessionErrorListener(CheckoutActivity.this, responseListener), errorListener, requestParam);

    }

    /**
     * Saves the form to the server. When the save succeeds, it starts the checkout itself.
     */
    private void updateProfile() {

        String userName = PropertyDao.getInstance().getValueOrDefault(
                PropertyDao.GLOBAL_USER,
                this.getString(R.string.account_username_prop),
                "");
        String userId = PropertyDao.getInstance().getValueOrDefault(
                PropertyDao.GLOBAL_USER,
                this.getString(R.string.account_user_id_prop),
                "");
        String sessionId = PropertyDao.getInstance().getValueOrDefault(
                PropertyDao.GLOBAL_USER,
                this.getString(R.string.account_session_id_prop),
                "");

        // The success path never dismisses this indicator. It stays open through submitCheckout
        // until that request's listeners close it.
        Application.getInstance().showProgress(CheckoutActivity.this, "Loading");

        n.b_2<JSONObject> responseListener = new n.b_2<JSONObject>() {
            @Override
            public void a(JSONObject response) {
                Logger.debug(logTag, response.toString());

                try {

                    String status = response.getString("status");
                    if (status.equalsIgnoreCase("ok")) {

                        hideError();

                        JSONObject account = response.getJSONObject("results");
                        String fullname = account.getString("fullname");

                        // The saved fullname comes from the server's reply, not from the form, and
                        // is stored under account_name_prop.
                        PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, getString(R.string.account_name_prop), fullname);

                        // Errors thrown by submitCheckout or analytics are swallowed here, so they
                        // cannot reach the outer catch and trigger profile-save retry task 1.
                        try {
                            submitCheckout();

                            //track event
                            AnalyticsTracker.getInstance().sendEvent(AnalyticsTracker.events, AnalyticsTracker.editProfile, "user-" + userId, -1);

                            // The tracker event is labeled "user-" plus the user id, with value
                            // -1. The Firebase event carries the same user id as a parameter.
                            Bundle params = new Bundle();
                            params.putString(AnalyticsTracker.userId, userId);
                            AnalyticsTracker.getInstance().logFirebaseEvent(AnalyticsTracker.editProfile, params);
                        } catch (Exception e) {

                        }
                    } else {

                        String errMsg = getString(R.string.default_alert);

                        // getJSONObject throws if "error" is absent rather than returning null, so
                        // that case ends in the outer catch and shows the retry view.
                        if (response.getJSONObject("error") != null) {
                            errMsg = response.getJSONObject("error").getString("message");
                        }

                        DialogInterface.OnClickListener onListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        };

                        // Progress is closed before the alert, because nothing else will close it
                        // on this path.
                        Application.getInstance().dismissProgress(CheckoutActivity.this);
                        showDialog(getString(R.string.dialog_title_alert), errMsg, onListener, null);
                    }

                } catch (Exception e) {
                    // A malformed reply leaves the form as it is and offers retry task 1 with the
                    // generic message.
                    e.printStackTrace();
                    Application.getInstance().dismissProgress(CheckoutActivity.this);
                    showError(1, getString(R.string.default_alert));
                }
            }

        };

        n.a_2 errorListener = new n.a_2() {
            @Override
            public void a(s error) {
                Logger.error(logTag, error.toString());
                Application.getInstance().dismissProgress(CheckoutActivity.this);

                String errMsg = getString(R.string.default_alert);

                if (error instanceof r) {
                    errMsg = Application.getInstance().getString(R.string.error_timeout);

                } else if ((error instanceof j) || (error instanceof h)) {
                    errMsg = Application.getInstance().getString(R.string.no_internet_connection);
                } else if (error.getMessage() != null) {
                    errMsg = error.getMessage();
                }

                showError(1, errMsg);
            }
        };


        // The number is normalized to the "62" prefix. One "+" is dropped, then one "0", then one
        // leading "62", and finally "62" is added back. Examples: "+6281234" becomes "6281234";
        // "08123" becomes "628123"; "8123" becomes "628123".
        String phoneNumber = phoneEdit.getText().toString();
        if (phoneNumber.startsWith("+")) {
            phoneNumber = phoneNumber.substring(1, phoneNumber.length());
        }

        if (phoneNumber.startsWith("0")) {
            phoneNumber = phoneNumber.substring(1, phoneNumber.length());
        }

        String code = "62"; // default code for indonesia

        if (code != null && !code.isEmpty() && phoneNumber.startsWith(code)) {
            phoneNumber = phoneNumber.substring(code.length(), phoneNumber.length());
        }
        phoneNumber = code + phoneNumber;

        // With no province selected, an empty string is sent.
        String provinceName = provinceSpinner.getSelectedItem() != null ? provinceSpinner.getSelectedItem().toString() : "";
        com.google.a.b.n requestParam = com.google.a.b.n.i()
                .b("session_id", sessionId)
                .b("username", userName)
                .b("user_id", userId)
                .b("fullname", nameEdit.getText().toString())
                .b("phone_number", phoneNumber)
                .b("address", addressEdit.getText().toString())
                .b("postal_code", postalCodeEdit.getText().toString())
                .b("city", cityEdit.getText().toString())
                .b("province", provinceName)
                .b();

        // The response listener is passed wrapped in SessionErrorListener, the same way as the
        // other two requests.
        ApiManager.getInstance().postForm("profile_modify", ApiManager.getInstance().profileModifyUrl, new SessionErrorListener(CheckoutActivity.this, responseListener), errorListener, requestParam);
    }

    @Override
    public void onRefresh() {
        // The spinner is started here because a swipe only calls onRefresh; loadProfile's
        // listeners stop it.
        swipeRefresh.setRefreshing(true);
        loadProfile();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_finish) {
            DialogInterface.OnClickListener cancelHandler = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };

            DialogInterface.OnClickListener submitHandler = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    updateProfileAsync();
                }
            };

            // Failures are checked in order: empty field, phone length, then the terms checkbox.
            // Each failure shows a single-button dialog that only closes itself. Passing all three
            // opens a confirmation, and its OK starts the save-then-checkout chain.
            if (!validateForm()) {
                showDialog("Checkout", getString(R.string.complete_profile), cancelHandler, null);
                return;
            } else if (!isValidPhone(phoneEdit)) {
                showDialog("Checkout", getString(R.string.invalid_phone_number), cancelHandler, null);
                return;
            } else if (!termsCheckBox.isChecked()) {
                showDialog("Checkout", getString(R.string.validation_check_term_and_condition), cancelHandler, null);
                return;
            } else {
                showDialog("Checkout", getString(R.string.validate_checkout), submitHandler, cancelHandler);
            }
        }
    }
}
