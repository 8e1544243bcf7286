/*
 * Checks an email and password locally, then sends them as either a registration or a login form
 * post through ApiManager. Both attempt methods follow the same steps: validate, build a success
 * and an error callback, assemble form parameters from resources, stored properties and the
 * inputs, then post. A successful login writes the account fields from the reply into PropertyDao
 * under GLOBAL_USER before calling finish on l(). A successful registration only shows the
 * server's message. The view-building method must run first, since it assigns the fields both
 * attempts read.
 */
package com.melvolin.smarrt.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.i;
import android.text.InputType;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.a.a.h;
import com.a.a.j;
import com.a.a.n;
import com.a.a.r;
import com.a.a.s;
import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.service2.AnalyticsTracker;
import com.melvolin.smarrt.service2.ApiManager;
import com.melvolin.smarrt.ui.widget.Dialog2;
import com.melvolin.smarrt.ui.widget.MessageDialog;
import com.melvolin.smarrt.util.AppUtils;
import com.melvolin.smarrt.util.Logger;

import org.json.JSONObject;

public class AuthFragment extends i implements View.OnClickListener {

    private final static String TAG = "c";


    /**
     * Assigned when the view is built and read by both attempt methods and the checkbox listener;
     * they stay null until then.
     */
    private EditText passwordField, emailField;
    private CheckBox showPasswordCheckBox;


    /**
     * Runs every check so several fields can show errors at once, returns early if any failed, and
     * otherwise posts a "register" form to signupUrl.
     */
    private void attemptSignUp() {

        final String email = emailField.getText().toString();
        final String pass = passwordField.getText().toString();

        boolean cancel = false;

        // Reset errors.
        emailField.setError(null);
        passwordField.setError(null);

        if (email.isEmpty()) {
            emailField.setError(a(R.string.enter_email_alert));
            cancel = true;
        }

        if (pass.isEmpty()) {
            passwordField.setError(a(R.string.enter_password_alert));
            cancel = true;
        }

        // Check email address
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailField.setError(a(R.string.email_invalid_alert));
            cancel = true;
        }

        // Check for password
        if (!pass.isEmpty() && (pass.length() < 6 || pass.length() > 30)) {
            // Applies only to a non-empty password outside 6 to 30 characters, so "abc12" (length
            // 5) is rejected. An empty password skips this and keeps the enter-password message
            // set above.
            passwordField.setError(a(R.string.invalid_password_alert));
            cancel = true;
        }

        // Only ASCII letters and digits pass, so "abc_123" fails on the underscore. This sets the
        // same message as the length check, so a password failing both shows one error.
        if (!pass.isEmpty() && !pass.matches("^[a-zA-Z0-9]*$")) {
            passwordField.setError(a(R.string.invalid_password_alert));
            cancel = true;
        }

        // When any check failed, nothing is sent and no progress call happens.
        if (cancel) {
            // There was an error; don't attempt sign-up.
            return;

        }

        // Reads "status" case-insensitively, so "OK" also counts. On success only results.message
        // is used and shown in a dialog; any other status shows the server's error message if
        // there is one, or else the default sign-up text.
        n.b_2<JSONObject> successListener = new n.b_2<JSONObject>() {

            @Override
            public void a(JSONObject responseObject) {
                Logger.debug(TAG, responseObject.toString());
                try {
                    String status =  responseObject.getString("status");
                    if (status.equalsIgnoreCase("ok")) {


                        JSONObject responseDetails = responseObject.getJSONObject("results");
                        String message = responseDetails.getString("message");

                        // Closing this dialog also calls finish on l(), so the screen closes only
                        // after the user acknowledges the registration message.
                        Dialog2.DialogButtonListener listener = new Dialog2.DialogButtonListener() {
                            @Override
                            public void onClick(Dialog2 dialog) {
                                dialog.dismiss();
                                l().finish();
                            }
                        };

                        MessageDialog dialog = new MessageDialog(1, AuthFragment.this.a(R.string.dialog_title_info), message);

                        Application.getInstance().
                                showDialog(l(), dialog, AuthFragment.this.a(R.string.dialog_ok_btn), listener);

                    }
                    else {
                        String errMsg = AuthFragment.this.a(R.string.default_alert_signup);

                        // optJSONObject gives null when "error" is absent or not an object, and in
                        // those cases the default text stays.
                        if(responseObject.optJSONObject("error") != null) {
                            errMsg = responseObject.getJSONObject("error").getString("message");
                        }

                        MessageDialog dialog = new MessageDialog(1, AuthFragment.this.a(R.string.dialog_title_info), errMsg);
                        Application.getInstance().showDialog(l(), dialog, AuthFragment.this.a(R.string.dialog_ok_btn));
                    }

                }
                catch (Exception e) {
                    // A missing "status", "results" or "message" ends up here and only prints the
                    // trace. No dialog is shown for it.
                    e.printStackTrace();
                }
                finally {
                    // Runs on every exit from the try, including the exception path.
                    Application.getInstance().dismissProgress(l());
                }
            }
        };

        // For any failure the same default sign-up text is shown, whatever kind of error arrived.
        n.a_2 errorListener = new n.a_2() {

            @Override
            public void a(s error) {
                Logger.error(TAG, error.toString());
                Application.getInstance().dismissProgress(l());

                MessageDialog dialog = new MessageDialog(1, AuthFragment.this.a(R.string.dialog_title_alert), AuthFragment.this.a(R.string.default_alert_signup));
                Application.getInstance().showDialog(l(), dialog, AuthFragment.this.a(R.string.dialog_ok_btn));
            }
        };

        // Request fields come from string resources, the app version, and the stored push token,
        // which becomes an empty string when none is saved.
        String whiteLabelId = a(R.string.white_label_id);
        String languageCode = a(R.string.language_code);
        String platform = a(R.string.platform);
        String userAgent = a(R.string.user_agent);
        String appVersion = AppUtils.getVersionString();

        String deviceDetails = a(R.string.push_identity_id);
        String fcmToken = PropertyDao.getInstance()
                .getValueOrDefault(PropertyDao.GLOBAL_USER, a(R.string.token_gcm), "");

        // username and password carry the raw inputs, and push_token_voip is always sent empty.
        com.google.a.b.n.a_2 builder = com.google.a.b.n.i()

                .b("username", email)
                .b("password", pass)
                .b("white_label_id", whiteLabelId)
                .b("language_code", languageCode)
                .b("platform", platform)
                .b("push_identity_id", deviceDetails)
                .b("push_token_standard", fcmToken)
                .b("push_token_voip", "")
                .b("user_agent", userAgent)
                .b("app_version", appVersion);

        String refererCode =  PropertyDao.getInstance()
                .getValue(PropertyDao.GLOBAL_USER, a(R.string.referer_campaign));

        // campaign_code is added only when a referer value is stored; otherwise the key is left
        // out entirely.
        if(refererCode != null){
            builder.b("campaign_code", refererCode);
        }

        com.google.a.b.n parameters = builder.b();

        // The result arrives through the two listeners; "register" is the tag passed along with
        // the request.
        ApiManager.getInstance().postForm(
                "register",
                ApiManager.getInstance().signupUrl,
                successListener,
                errorListener,
                parameters);
    }

    /**
     * Uses the same validate-then-post flow as sign-up but has no password length or character
     * rules, so any non-empty password is sent. On success it stores the session and profile.
     */
    private void attemptSignIn() {

        final String email = emailField.getText().toString();
        final String pass = passwordField.getText().toString();

        boolean cancel = false;

        // Reset errors.
        emailField.setError(null);
        passwordField.setError(null);

        if (email.isEmpty()) {
            emailField.setError(a(R.string.enter_email_alert));
            cancel = true;
        }

        // Check email address
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailField.setError(a(R.string.email_invalid_alert));
            cancel = true;
        }

        if (pass.isEmpty()) {
            passwordField.setError(a(R.string.enter_password_alert));
            cancel = true;
        }

        if (!email.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailField.setError(a(R.string.email_invalid_alert));
            cancel = true;
        }

        // Returning here comes before showProgress, so no progress indicator is left open.
        if (cancel) {
            // There was an error; don't attempt login.
            return;
        }

        // Every read happens before the first setValue. A missing results, profile, username,
        // user_id or session_id therefore throws before anything is stored, and the earlier
        // account properties stay as they were.
        n.b_2<JSONObject> successListener = new n.b_2<JSONObject>() {

            @Override
            public void a(JSONObject responseObject) {
                // The response carries the session id, so only the status is logged
                Logger.debug(TAG, "login status: " + responseObject.optString("status"));
                try {
                    String status =  responseObject.getString("status");
                    if (status.equalsIgnoreCase("ok")) {

                        JSONObject responseDetails = responseObject.getJSONObject("results");
                        JSONObject profile = responseDetails.getJSONObject("profile");

                        String userName = responseDetails.getString("username");
                        String userId = responseDetails.getString("user_id");
                        String sessionId = responseDetails.getString("session_id");
                        String nick = "";

                        // nickname is read from results, while the optional fields below come from
                        // the nested profile. Each one that is missing is stored as an empty
                        // string.
                        if(responseDetails.has("nickname")) {
                            nick = responseDetails.getString("nickname");
                        }

                        String name = "";

                        if(profile.has("fullname"))
                            name = profile.getString("fullname");


                        String email = "";

                        if(profile.has("email"))
                            email = profile.getString("email");

                        String photo = "";

                        if(profile.has("url_picture"))
                            photo = profile.getString("url_picture");


                        String phone = "";

                        if(profile.has("phone_number"))
                            phone = profile.getString("phone_number");

                        String cc = "";

                        if(profile.has("country_code"))
                            cc = profile.getString("country_code");

                        String province = "";

                        if(profile.has("province"))
                            province = profile.getString("province");

                        String dobVal = "";

                        // The isNull check leaves a JSON null birth date as an empty string rather
                        // than reading it through getString.
                        if(profile.has("birth_date") && !profile.isNull("birth_date") )
                            dobVal = profile.getString("birth_date");


                        String genderVal = "";

                        if(profile.has("gender"))
                            genderVal = profile.getString("gender");


                        // These writes mark the account as signed in with auth type "1" and the
                        // new session id. From here on, other readers of these GLOBAL_USER
                        // properties see the new account.
                        PropertyDao.getInstance().setValue(
                                PropertyDao.GLOBAL_USER, AuthFragment.this.a(R.string.account_auth_type), "1");

                        PropertyDao.getInstance().setValue(
                                PropertyDao.GLOBAL_USER, AuthFragment.this.a(R.string.account_state_prop), PropertyDao.ACCOUNT_SIGNED_IN);

                        PropertyDao.getInstance().setValue(
                                PropertyDao.GLOBAL_USER, AuthFragment.this.a(R.string.account_username_prop), userName);

                        PropertyDao.getInstance().setValue(
                                PropertyDao.GLOBAL_USER, AuthFragment.this.a(R.string.account_user_id_prop), userId);

                        PropertyDao.getInstance().setValue(
                                PropertyDao.GLOBAL_USER, AuthFragment.this.a(R.string.account_name_prop), name);

                        PropertyDao.getInstance().setValue(
                                PropertyDao.GLOBAL_USER, AuthFragment.this.a(R.string.account_session_id_prop), sessionId);

                        PropertyDao.getInstance().setValue(
                                PropertyDao.GLOBAL_USER, AuthFragment.this.a(R.string.account_nickname_prop), nick);

                        PropertyDao.getInstance().setValue(
                                PropertyDao.GLOBAL_USER, AuthFragment.this.a(R.string.account_email_prop), email);

                        PropertyDao.getInstance().setValue(
                                PropertyDao.GLOBAL_USER, AuthFragment.this.a(R.string.account_phone_prop), phone);

                        PropertyDao.getInstance().setValue(
                                PropertyDao.GLOBAL_USER, AuthFragment.this.a(R.string.account_province_prop), province);

                        PropertyDao.getInstance().setValue(
                                PropertyDao.GLOBAL_USER, AuthFragment.this.a(R.string.account_dob_prop), dobVal);

                        PropertyDao.getInstance().setValue(
                                PropertyDao.GLOBAL_USER, AuthFragment.this.a(R.string.account_gender_prop), genderVal);

                        PropertyDao.getInstance().setValue(
                                PropertyDao.GLOBAL_USER, AuthFragment.this.a(R.string.account_country_number_prop), cc);

                        Logger.debug(TAG, "photo: " + photo);

                        if(photo != null)
                            PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, AuthFragment.this.a(R.string.account_profile_photo_url), photo);


                        // When the caller passed "finish.with.result", RESULT_OK is set only if
                        // that extra is true; a false value finishes with no result set. Without
                        // the extra, the intent from MainActivity.createIntent is passed to a
                        // before finishing.
                        if(l().getIntent().hasExtra("finish.with.result")) {

                            if(l().getIntent().getBooleanExtra("finish.with.result", false)) {
                                Intent resultIntent = new Intent();
                                l().setResult(Activity.RESULT_OK, resultIntent);
                            }
                        }
                        else {
                            AuthFragment.this.a(MainActivity.createIntent(l()));
                        }

                        // Kept in its own try so that a tracking failure cannot skip the finish
                        // call below.
                        try {
                            AnalyticsTracker.getInstance().sendEvent(AnalyticsTracker.events, AnalyticsTracker.successLogin, "Manual", -1);

                            Bundle params = new Bundle();
                            params.putString(AnalyticsTracker.loginType, "Manual");

                            AnalyticsTracker.getInstance().logFirebaseEvent(AnalyticsTracker.successLogin, params);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }


                        l().finish();

                    }
                    else {
                        // Uses the same fallback rule as sign-up, but with the sign-in default
                        // text.
                        String errMsg = AuthFragment.this.a(R.string.default_alert_signin);

                        if(responseObject.optJSONObject("error") != null ) {
                            errMsg = responseObject.getJSONObject("error").getString("message");
                        }

                        MessageDialog dialog = new MessageDialog(1, AuthFragment.this.a(R.string.dialog_title_info), errMsg);
                        Application.getInstance().showDialog(l(), dialog, AuthFragment.this.a(R.string.dialog_ok_btn));
                    }

                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    Application.getInstance().dismissProgress(l());
                }
            }
        };

        // Picks the message by error type: r gives the timeout text, j or h give the no-connection
        // text, and anything else gives the error's own message, or "Unknown Error!" when that is
        // null.
        n.a_2 errorListener = new n.a_2() {

            @Override
            public void a(s error) {
                Logger.error(TAG, error.toString());
                Application.getInstance().dismissProgress(l());

                String errorMessage = "Unknown Error!";

                if (error instanceof r) {
                    errorMessage = Application.getInstance().getString(R.string.error_timeout);
                }
                else if (error instanceof j || error instanceof h) {
                    errorMessage = Application.getInstance().getString(R.string.no_internet_connection);
                }
                else if (error.getMessage() != null){
                    errorMessage=error.getMessage();
                }

                MessageDialog dialog = new MessageDialog(1, AuthFragment.this.a(R.string.dialog_title_alert), errorMessage);
                Application.getInstance().showDialog(l(), dialog, AuthFragment.this.a(R.string.dialog_ok_btn));
            }
        };

        String whiteLabelId = a(R.string.white_label_id);
        String languageCode = a(R.string.language_code);
        String platform = a(R.string.platform);
        String userAgent = a(R.string.user_agent);
        String appVersion = AppUtils.getVersionString();

        String deviceDetails = a(R.string.push_identity_id);
        String fcmToken = PropertyDao.getInstance()
                .getValueOrDefault(PropertyDao.GLOBAL_USER, a(R.string.token_gcm), "");

        // Unlike the sign-up parameters, these include device_id from AppUtils.
        com.google.a.b.n.a_2 builder = com.google.a.b.n.i()

                .b("username", email)
                .b("password", pass)
                .b("device_id", AppUtils.getDeviceId())
                .b("white_label_id", whiteLabelId)
                .b("language_code", languageCode)
                .b("platform", platform)
                .b("push_identity_id", deviceDetails)
                .b("push_token_standard", fcmToken)
                .b("push_token_voip", "")
                .b("user_agent", userAgent)
                .b("app_version", appVersion);

        String refererCode =  PropertyDao.getInstance()
                .getValue(PropertyDao.GLOBAL_USER, a(R.string.referer_campaign));

        if(refererCode != null){
            builder.b("campaign_code", refererCode);
        }

        com.google.a.b.n parameters = builder.b();


        // Shown just before posting. Both listeners dismiss it: the success one in its finally
        // block, the error one before its dialog.
        Application.getInstance().showProgress(l(), null);

        ApiManager.getInstance().postForm(
                "login",
                ApiManager.getInstance().loginUrl,
                successListener,
                errorListener,
                parameters);

    }


    /**
     * Inflates fragment_signin, keeps references to the two inputs and the checkbox, and registers
     * this fragment as the click listener for the sign-in, sign-up and forgot-password views.
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_signin, container, false);

        emailField = (EditText) v.findViewById(R.id.email_ed);
        passwordField = (EditText) v.findViewById(R.id.password_ed);
        showPasswordCheckBox = (CheckBox) v.findViewById(R.id.show_password_cb);

        v.findViewById(R.id.signin_btn).setOnClickListener(this);
        v.findViewById(R.id.signup_btn).setOnClickListener(this);
        v.findViewById(R.id.forgot_password_tx).setOnClickListener(this);

        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked) {
                    // Unchecked restores the masked password variation.
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                else {
                    // The visible password variation shows the text
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            }
        });


        return v;
    }

    /**
     * Does nothing beyond the superclass call.
     */
    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }


    @Override
    public void onClick(View v) {

        // Any other view id matches no case and does nothing.
        switch (v.getId()) {

            case R.id.signin_btn:
                attemptSignIn();
                break;

            case R.id.signup_btn:
                attemptSignUp();
                break;

            case R.id.forgot_password_tx:
                // The intent from ForgotActivity.createIntent is passed to a; no validation runs
                // for this view.
                a(ForgotActivity.createIntent(l()));
                break;
        }

    }

}
