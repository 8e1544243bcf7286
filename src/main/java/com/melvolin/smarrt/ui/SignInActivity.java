/*
 * Presents a sign-in screen offering Google, Facebook and an in-place manual form, and exchanges
 * the chosen provider's token with the app's backend for a user session. onCreate wires the views,
 * the Facebook callback and the Google API client. A Google tap starts a sign-in activity whose
 * result returns through onActivityResult; Facebook results also enter onActivityResult, are
 * forwarded to callbackManager and reach loginCallback. Both paths post a form with the token plus
 * device, push and campaign data, and on an "ok" reply store the profile and session in
 * PropertyDao under GLOBAL_USER. They then either set RESULT_OK or launch MainActivity, depending
 * on the "finish.with.result" extra, and finish. The toolbar's navigation button either removes
 * the manual AuthFragment or leaves the screen.
 */
package com.melvolin.smarrt.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.a.a.n;
import com.a.a.s;
import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.service2.AnalyticsTracker;
import com.melvolin.smarrt.service2.ApiManager;
import com.melvolin.smarrt.ui.content2.LinkTextHelper;
import com.melvolin.smarrt.ui.content2.SingleInstanceActivity;
import com.melvolin.smarrt.ui.widget.MessageDialog;
import com.melvolin.smarrt.util.AppUtils;
import com.melvolin.smarrt.util.Logger;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;

/**
 * onCreate registers this object as the connection-failure listener of googleApiClient, and as the
 * click listener of the Google views and the manual-login view.
 */
public class SignInActivity extends SingleInstanceActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code passed to startActivityForResult for Google sign-in. onActivityResult runs the
     * Google branch only for this code, while every result, whatever its code, is still handed to
     * callbackManager first.
     */
    private final int               signInRequestCode = 1;
    private LoginButton             facebookLoginButton;
    private SignInButton            googleSignInButton;
    private CallbackManager         callbackManager;
    private FacebookCallback<LoginResult> loginCallback;
    private GoogleApiClient         googleApiClient;
    private Toolbar                 toolbar;
    /**
     * True while the AuthFragment added by onClick is attached. The toolbar listener reads it to
     * choose between removing the fragment and leaving the screen. It starts as false, so unboxing
     * it in that listener never meets null.
     */
    private Boolean                 manualLoginShown = false;
    /**
     * Keeps the fragment most recently added by onClick so the toolbar listener can remove that
     * same instance. It stays null until the manual form is first opened.
     */
    private AuthFragment            manualLoginFragment;

    private static String           TAG =  "SignInActivity";

    /**
     * Launch without the "finish.with.result" extra, so a successful login from either provider
     * starts MainActivity before this screen finishes.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, SignInActivity.class);
        return  intent;
    }

    /**
     * Any call adds the extra, and its mere presence stops a successful login from starting
     * MainActivity. With true, success sets RESULT_OK. With false, success finishes without
     * setting a result, and the toolbar back path sets RESULT_CANCELED.
     */
    public static Intent createIntentForResult(Context context, boolean signInFromMenu) {
        Intent intent = new Intent(context, SignInActivity.class);
        intent.putExtra("finish.with.result", signInFromMenu);
        return  intent;
    }

    /**
     * Connection failures of googleApiClient are ignored here: nothing is logged or shown.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {}

    /**
     * Every result is passed to callbackManager so a Facebook login started by facebookLoginButton
     * reaches loginCallback. The Google branch runs only for signInRequestCode with a result other
     * than RESULT_CANCELED. The whole body sits in one try, so an exception anywhere, including in
     * the response handling set up here, is printed and dropped without a dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            callbackManager.onActivityResult(requestCode, resultCode, data);
            if (requestCode == signInRequestCode && resultCode != Activity.RESULT_CANCELED) {
                GoogleSignInResult result = Auth.h.a(data);
                Logger.debug(TAG, "Sign in result: " +result.c());
                Logger.debug(TAG, "Result status: " +result.b().toString());
                if (result.c()) {
                    // Captured as final because the listener below stores it in the password
                    // property once the backend has replied.
                    final String googleToken = result.a().b();
                    Logger.debug(TAG, "google signin token received");

                    // Passed to postForm below as its success argument, so it runs only after the
                    // backend answers. Only a status equal to "ok", ignoring case, counts as
                    // success; any other status shows a dialog instead.
                    n.b<JSONObject> loginSuccess = new n.b<JSONObject>() {
                        @Override
                        public void a(JSONObject response) {
                            Logger.debug(TAG, response.toString());
                            try {
                                String axStatus = response.getString("status");
                                if (axStatus.equalsIgnoreCase("ok")) {
                                    // "results", "profile", username, user_id, session_id,
                                    // fullname and email are all read before the first setValue.
                                    // If any is missing, getJSONObject or getString throws, the
                                    // catch below prints it, and no account property is written.
                                    JSONObject result = response.getJSONObject("results");
                                    JSONObject profile = result.getJSONObject("profile");
                                    String username = result.getString("username");
                                    String userId = result.getString("user_id");
                                    String sessionId = result.getString("session_id");

                                    // Optional fields default to "" so that each property below is
                                    // overwritten, instead of keeping a value left by an earlier
                                    // account.
                                    String nickname = "";
                                    if (result.has("nickname")) {
                                        nickname = result.getString("nickname");
                                    }

                                    String name = profile.getString("fullname");
                                    String email = profile.getString("email");
                                    String phoneNumber = "";
                                    String countryCode = "";
                                    String province = "";
                                    String gender = "";
                                    String dob = "";

                                    if (profile.has("phone_number")) {
                                        phoneNumber = profile.getString("phone_number");
                                    }

                                    if (profile.has("country_code")) {
                                        countryCode = profile.getString("country_code");
                                    }

                                    if (profile.has("province")) {
                                        province = profile.getString("province");
                                    }

                                    // The isNull check is needed because getString on a JSON null
                                    // returns the text "null" rather than throwing. With it, a
                                    // null birth_date is stored as "".
                                    if (profile.has("birth_date") && !profile.isNull("birth_date")) {
                                        dob = profile.getString("birth_date");
                                    }

                                    if (profile.has("gender")) {
                                        gender = profile.getString("gender");
                                    }

                                    // Stays null when url_picture is absent, so the photo property
                                    // is then left untouched and keeps any earlier value.
                                    String profilePhoto = null;
                                    if (profile.has("url_picture")) {
                                        profilePhoto = profile.getString("url_picture");
                                    }

                                    // save auth type
                                    PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, getString(R.string.account_auth_type), "3");

                                    // The Google path writes "3" as the auth type just above. The
                                    // writes that follow copy the reply and the token into
                                    // GLOBAL_USER: for example, a reply with username "ann" and
                                    // session_id "s1" sets those two properties to exactly those
                                    // strings.
                                    PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, getString(R.string.account_state_prop), PropertyDao.ACCOUNT_SIGNED_IN);
                                    PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, getString(R.string.account_username_prop), username);
                                    PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, getString(R.string.account_user_id_prop), userId);
                                    PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, getString(R.string.account_name_prop), name);
                                    // The Google token is stored under the password property. The
                                    // Facebook path stores its own access token in the same
                                    // property.
                                    PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, getString(R.string.account_password_prop), googleToken);
                                    PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, getString(R.string.account_session_id_prop), sessionId);
                                    PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, getString(R.string.account_nickname_prop), nickname);
                                    PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, getString(R.string.account_email_prop), email);
                                    PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, getString(R.string.account_phone_prop), phoneNumber);
                                    PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, getString(R.string.account_province_prop), province);
                                    PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, getString(R.string.account_dob_prop), dob);
                                    PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, getString(R.string.account_gender_prop), gender);
                                    PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, getString(R.string.account_country_number_prop), countryCode);

                                    if (profilePhoto != null) {
                                        PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, getString(R.string.account_profile_photo_url), profilePhoto);
                                    }

                                    // Three outcomes. If the extra is absent, MainActivity is
                                    // started. If it is present and true, RESULT_OK is set. If it
                                    // is present and false, neither happens, and finish() returns
                                    // the activity's default result, RESULT_CANCELED, to the
                                    // caller.
                                    if (getIntent().hasExtra("finish.with.result")) {
                                        if (getIntent().getBooleanExtra("finish.with.result", false)) {
                                            Intent returnIntent = new Intent();
                                            setResult(Activity.RESULT_OK, returnIntent);
                                        }
                                    } else {
                                        startActivity(MainActivity.createIntent(SignInActivity.this));
                                    }

                                    // Analytics sits in its own try with an empty catch, so a
                                    // tracker failure cannot stop finish() below from running.
                                    try {
                                        AnalyticsTracker.getInstance().sendEvent(AnalyticsTracker.events, AnalyticsTracker.successLogin, "Google", -1);

                                        Bundle loginConfig = new Bundle();
                                        loginConfig.putString(AnalyticsTracker.loginType, "Google");
                                        AnalyticsTracker.getInstance().logFirebaseEvent(AnalyticsTracker.successLogin, loginConfig);
                                    } catch (Exception e) {}

                                    // Runs after startActivity or setResult, so the sign-in screen
                                    // leaves the back stack once the account is stored.
                                    finish();
                                } else {
                                    // The dialog text falls back to a resource string. If the
                                    // reply has an "error" object, its "message" is shown instead:
                                    // for example, {"status":"fail","error":{"message":"Bad
                                    // token"}} shows "Bad token". If "message" is missing from
                                    // that object, getString throws and no dialog appears.
                                    String message = getString(R.string.default_alert_signin);
                                    if (response.optJSONObject("error") != null) {
                                        JSONObject error = response.optJSONObject("error");
                                        message = error.getString("message");
                                    }

                                    MessageDialog oDialog = new MessageDialog(1, getString(R.string.dialog_title_info), message);
                                    Application.getInstance().showDialog(SignInActivity.this, oDialog, getString(R.string.dialog_ok_btn));

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Runs whether parsing succeeded, failed or threw, so the progress
                                // shown before the post is always dismissed on this path.
                                Application.getInstance().dismissProgress(SignInActivity.this);
                            }
                        }
                    };

                    // Passed to postForm as the error argument. It only logs the message, when
                    // there is one, and dismisses the progress; the user gets no dialog on a
                    // network or server failure.
                    n.a oErrorListener = new n.a() {
                        @Override
                        public void a(s error) {
                            if (error.getMessage() != null) {
                                Logger.debug(TAG, error.getMessage());
                            }
                            Application.getInstance().dismissProgress(SignInActivity.this);
                        }
                    };

                    // Form values come from string resources and AppUtils. oauth_identity_id uses
                    // the Google resource here and the Facebook one in the Facebook path, while
                    // the other values are read the same way in both.
                    String oauthIdentityId  = getString(R.string.google_oauth_identity_id);
                    String whiteLabelId     = getString(R.string.white_label_id);
                    String languageCode     = getString(R.string.language_code);
                    String platform         = getString(R.string.platform);
                    String deviceId         = AppUtils.getDeviceId();
                    String userAgent        = getString(R.string.user_agent);
                    String appVersion       = AppUtils.getVersionString();
                    String pushIdentityId   = getString(R.string.push_identity_id);

                    PropertyDao preference = PropertyDao.getInstance();
                    // The default of "" means push_token_standard is always sent, even before any
                    // push token has been stored.
                    String tokenStandard = preference.getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.token_gcm), "");

                    // Shown before the post; both listeners above dismiss it. `this` is the
                    // activity here because this code is not inside an anonymous class.
                    Application.getInstance().showProgress(this, null);
                    // Pairs each form key with a value gathered above. The same keys appear in the
                    // Facebook path, and push_token_voip is always sent as an empty string.
                    com.google.a.b.n.a oBuilder = com.google.a.b.n.i()
                            .b("oauth_token", googleToken)
                            .b("oauth_identity_id", oauthIdentityId)
                            .b("white_label_id", whiteLabelId)
                            .b("language_code", languageCode)
                            .b("platform", platform)
                            .b("device_id", deviceId)
                            .b("push_identity_id", pushIdentityId)
                            .b("push_token_standard", tokenStandard)
                            .b("push_token_voip", "")
                            .b("user_agent", userAgent)
                            .b("app_version", appVersion);
                    // campaign_code is sent only when a referral code has been stored. getValue
                    // has no default here, so null marks an absent code and the key is then
                    // omitted.
                    String referralCode = PropertyDao.getInstance().getValue(PropertyDao.GLOBAL_USER, getString(R.string.referer_campaign));
                    if(referralCode != null) {
                        oBuilder.b("campaign_code", referralCode);
                    }

                    com.google.a.b.n oParams = oBuilder.b();

                    // The call takes a name, the Google login URL held by ApiManager, the two
                    // listeners and the form. The listeners run later, so the progress stays up
                    // until one of them fires.
                    ApiManager.getInstance().postForm("external_google_auth", ApiManager.getInstance().loginByGoogleUrl, loginSuccess, oErrorListener, oParams);
                } else {
                    // Reached when the sign-in result reports failure.
                    Logger.debug(TAG, "fail result - google signin: " +result.b().toString());
                    // no alert when the user cancelled the sign-in (status 12501)
                    if (result.b().e() != 12501) {
                        // Fallback text, used when the result's status carries no message of its
                        // own.
                        String alert = "Unauthenticated Google API";
                        if (result.b().a() != null) {
                            alert = result.b().a();
                        }

                        MessageDialog oDialog = new MessageDialog(1, getString(R.string.dialog_title_alert), alert);
                        Application.getInstance().showDialog(this, oDialog, getString(R.string.dialog_ok_btn));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Both Google views start the same sign-in intent, built from googleApiClient. The result
        // comes back to onActivityResult under signInRequestCode.
        switch(v.getId()) {
            case R.id.login_google:
            case R.id.login_google_btn:
                Intent signInIntent = Auth.h.a(googleApiClient);
                startActivityForResult(signInIntent, signInRequestCode);
                break;
            // Adds the manual AuthFragment into container_login_fragment and switches the
            // navigation icon to a close icon, so the toolbar button now dismisses the form
            // instead of leaving.
            case R.id.login_manual: {
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                // A new instance is created on every tap and replaces the reference in
                // manualLoginFragment. The toolbar listener removes whichever instance this field
                // holds.
                manualLoginFragment = new AuthFragment();
                transaction.add(R.id.container_login_fragment, manualLoginFragment);
                transaction.commit();

                toolbar.setNavigationIcon(R.drawable.ic_close_black_24dp);
                manualLoginShown = true;
                break;
            }
        }
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.signin);

        FacebookSdk.a(Application.getInstance().getApplicationContext());

        facebookLoginButton = (LoginButton)findViewById(R.id.login_fb_btn);
        googleSignInButton = (SignInButton)findViewById(R.id.login_google_btn);

        // The toolbar becomes the action bar with its title hidden; applyTransparentWindow is
        // applied to this activity in between.
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Application.getInstance().applyTransparentWindow(this);

        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        // When the manual form is shown, the button removes it and restores the back arrow, and
        // the screen stays open. Otherwise it sets RESULT_CANCELED only when the extra is present
        // and false, then calls onBackPressed to leave.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (manualLoginShown) {
                    FragmentManager manager = getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.remove(manualLoginFragment);
                    transaction.commit();

                    toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
                    manualLoginShown = false;
                } else {
                    if (getIntent().hasExtra("finish.with.result")) {
                        if (!getIntent().getBooleanExtra("finish.with.result", false)) {
                            Intent returnIntent = new Intent();
                            setResult(RESULT_CANCELED, returnIntent);
                        }
                    }

                    onBackPressed();
                }
            }
        });

        // These views route to onClick in this class. The Facebook button is not listed because
        // registerCallback below handles its taps and results.
        findViewById(R.id.login_google).setOnClickListener(this);
        findViewById(R.id.login_manual).setOnClickListener(this);

        googleSignInButton.setOnClickListener(this);

        // Must be created before registerCallback binds the Facebook button to it, and before any
        // onActivityResult forwards a result to it.
        callbackManager = CallbackManager.Factory.create();
        // Cancel and error are only logged, and no dialog is shown. onSuccess fetches the user's
        // graph data first and posts to the backend only from that request's completion callback.
        loginCallback = new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {
                Logger.debug(TAG, "Facebook login cancel");

            }

            @Override
            public void onError(FacebookException error) {
                Logger.debug(TAG, "Facebook login error");
                if (error.getMessage() != null) {
                    Logger.error(TAG, "error: " +error.getMessage());
                }
                error.printStackTrace();
            }

            @Override
            public void onSuccess(final LoginResult loginResult) {
                // The backend call is made inside onCompleted, so it starts only after the graph
                // request finishes. The graph reply itself is only logged, and the form is built
                // from the login token alone.
                Logger.debug(TAG, "User ID: " +loginResult.a().i());

                GraphRequest request = GraphRequest.newMeRequest(loginResult.a(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject oJsonObject, GraphResponse response) {
                        Logger.verbose(TAG, response.toString());
                        try {
                            loginResult.a().i();
                            // Captured as final so the listener below can store it in the password
                            // property once the backend replies.
                            final String oAuthToken = loginResult.a().b();

                            // Same parsing as the Google listener, except that email and fullname
                            // are optional here and default to "", so only "results", "profile",
                            // username, user_id and session_id must be present.
                            n.b<JSONObject> loginSuccess = new n.b<JSONObject>() {
                                @Override
                                public void a(JSONObject response) {
                                    Logger.debug(TAG, response.toString());
                                    try {
                                        String axStatus = response.getString("status");
                                        if (axStatus.equalsIgnoreCase("ok")) {
                                            JSONObject result = response.getJSONObject("results");
                                            JSONObject profile = result.getJSONObject("profile");
                                            String username = result.getString("username");
                                            String userId = result.getString("user_id");
                                            String sessionId = result.getString("session_id");

                                            String nickname = "";
                                            if (result.has("nickname")) {
                                                nickname = result.getString("nickname");
                                            }

                                            String email = "";
                                            if (profile.has("email")) {
                                                email = profile.getString("email");
                                            }

                                            String name = "";
                                            if (profile.has("fullname")) {
                                                name = profile.getString("fullname");
                                            }

                                            // Starts as "" rather than null, so the null check
                                            // below always passes and the photo property is
                                            // written on every "ok" reply, as "" when url_picture
                                            // is absent.
                                            String profilePhoto = "";
                                            if (profile.has("url_picture")) {
                                                profilePhoto = profile.getString("url_picture");
                                            }

                                            String phoneNumber = "";
                                            String countryCode = "";
                                            String province = "";
                                            String gender = "";
                                            String dob = "";

                                            if (profile.has("phone_number")) {
                                                phoneNumber = profile.getString("phone_number");
                                            }

                                            if (profile.has("country_code")) {
                                                countryCode = profile.getString("country_code");
                                            }

                                            if (profile.has("province")) {
                                                province = profile.getString("province");
                                            }

                                            if (profile.has("birth_date") && !profile.isNull("birth_date")) {
                                                dob = profile.getString("birth_date");
                                            }

                                            if (profile.has("gender")) {
                                                gender = profile.getString("gender");
                                            }

                                            // save auth type
                                            PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, getString(R.string.account_auth_type), "2");

                                            // The Facebook path writes "2" as the auth type just
                                            // above; the following writes copy the reply and
                                            // oAuthToken into GLOBAL_USER in the same way as the
                                            // Google path.
                                            PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, getString(R.string.account_state_prop), PropertyDao.ACCOUNT_SIGNED_IN);
                                            PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, getString(R.string.account_username_prop), username);
                                            PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, getString(R.string.account_user_id_prop), userId);
                                            PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, getString(R.string.account_name_prop), name);
                                            PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, getString(R.string.account_password_prop), oAuthToken);
                                            PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, getString(R.string.account_session_id_prop), sessionId);
                                            PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, getString(R.string.account_nickname_prop), nickname);
                                            PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, getString(R.string.account_email_prop), email);
                                            PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, getString(R.string.account_phone_prop), phoneNumber);
                                            PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, getString(R.string.account_province_prop), province);
                                            PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, getString(R.string.account_dob_prop), dob);
                                            PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, getString(R.string.account_gender_prop), gender);
                                            PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, getString(R.string.account_country_number_prop), countryCode);

                                            if (profilePhoto != null) {
                                                PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, getString(R.string.account_profile_photo_url), profilePhoto);
                                            }

                                            // Same three outcomes as the Google path: start
                                            // MainActivity, set RESULT_OK, or finish with the
                                            // default result when the extra is present and false.
                                            if (getIntent().hasExtra("finish.with.result")) {
                                                if (getIntent().getBooleanExtra("finish.with.result", false)) {
                                                    Intent returnIntent = new Intent();
                                                    setResult(Activity.RESULT_OK, returnIntent);
                                                }
                                            } else {
                                                startActivity(MainActivity.createIntent(SignInActivity.this));
                                            }

                                            try {
                                                AnalyticsTracker.getInstance().sendEvent(AnalyticsTracker.events, AnalyticsTracker.successLogin, "Facebook", -1);

                                                Bundle loginConfig = new Bundle();
                                                loginConfig.putString(AnalyticsTracker.loginType, "Facebook");
                                                AnalyticsTracker.getInstance().logFirebaseEvent(AnalyticsTracker.successLogin, loginConfig);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            finish();
                                        } else {
                                            // A non-"ok" status shows a fixed message rather than
                                            // any error text from the reply, then calls
                                            // LoginManager.a().b().
                                            MessageDialog oDialog = new MessageDialog(1, getString(R.string.dialog_title_alert), "Sorry, server failed to validate your facebook account");
                                            Application.getInstance().showDialog(SignInActivity.this, oDialog, getString(R.string.dialog_ok_btn));

                                            LoginManager.a().b();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        Application.getInstance().dismissProgress(SignInActivity.this);
                                    }
                                }
                            };

                            // Same handling as the Google error listener: it logs and dismisses
                            // the progress without telling the user.
                            n.a oErrorListener = new n.a() {
                                @Override
                                public void a(s error) {
                                    if (error.getMessage() != null) {
                                        Logger.debug(TAG, error.getMessage());
                                    }
                                    Application.getInstance().dismissProgress(SignInActivity.this);
                                }
                            };

                            // The Facebook identity resource is used here. The rest of the form is
                            // gathered exactly as in the Google path.
                            String oauthIdentityId  = getString(R.string.fb_oauth_identity_id);
                            String whiteLabelId     = getString(R.string.white_label_id);
                            String languageCode     = getString(R.string.language_code);
                            String platform         = getString(R.string.platform);
                            String userAgent        = getString(R.string.user_agent);
                            String appVersion       = AppUtils.getVersionString();
                            String pushIdentityId   = getString(R.string.push_identity_id);

                            PropertyDao preference = PropertyDao.getInstance();
                            String tokenStandard = preference.getValueOrDefault(PropertyDao.GLOBAL_USER, getString(R.string.token_gcm), "");
                            String deviceId = AppUtils.getDeviceId();

                            // SignInActivity.this is needed because `this` here refers to the
                            // graph callback, not the activity.
                            Application.getInstance().showProgress(SignInActivity.this, null);
                            com.google.a.b.n.a oBuilder = com.google.a.b.n.i()
                                    .b("oauth_token", oAuthToken)
                                    .b("oauth_identity_id", oauthIdentityId)
                                    .b("white_label_id", whiteLabelId)
                                    .b("language_code", languageCode)
                                    .b("platform", platform)
                                    .b("device_id", deviceId)
                                    .b("push_identity_id", pushIdentityId)
                                    .b("push_token_standard", tokenStandard)
                                    .b("push_token_voip", "")
                                    .b("user_agent", userAgent)
                                    .b("app_version", appVersion);

                            // campaign_code is added only when a referral code has been stored, as
                            // in the Google path.
                            String referralCode = PropertyDao.getInstance().getValue(PropertyDao.GLOBAL_USER, getString(R.string.referer_campaign));
                            if(referralCode != null) {
                                oBuilder.b("campaign_code", referralCode);
                            }

                            com.google.a.b.n oParams = oBuilder.b();

                            // Posts under the name "external_fb_auth" to the Facebook login URL
                            // held by ApiManager, with the listeners defined above.
                            ApiManager.getInstance().postForm("external_fb_auth", ApiManager.getInstance().loginByFacebookUrl, loginSuccess, oErrorListener, oParams);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The field list is attached to the graph request before j() is called on it.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email,gender,birthday,first_name,last_name,location,bio");
                request.setParameters(parameters);
                request.j();

                // Written as soon as onSuccess runs, before the graph or backend replies. The auth
                // type is therefore "2" even if the backend later rejects the account.
                PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, Application.getInstance().getString(R.string.account_auth_type), "2");
            }
        };

        // The current Facebook token is only logged here; it does not change the sign-in flow.
        AccessToken oAccessToken = AccessToken.a();
        if (oAccessToken != null) {
            Logger.debug(TAG, "[Facebook] UserId: " +oAccessToken.i());
        }

        // Read permissions are set on the button before registerCallback links it to
        // callbackManager. Results forwarded in onActivityResult then reach loginCallback.
        facebookLoginButton.setReadPermissions("public_profile", "user_about_me", "email", "user_photos");
        facebookLoginButton.registerCallback(callbackManager, loginCallback);

        // Options are built from GoogleSignInOptions.f and the web client id string resource; the
        // sign-in result later supplies the googleToken sent to the backend.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.f)
                .a(getString(R.string.google_web_client_id))
                .b()
                .d();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        googleApiClient = new GoogleApiClient.Builder(this)
                .a(this , this)
                .a(Auth.e, gso)
                .b();

        // The term text links to the terms page: a tap opens WebviewActivity with term_url and
        // term_title.
        TextView termText = (TextView)findViewById(R.id.term_tx);
        LinkTextHelper.setClickableTextGrey(this, termText, getString(R.string.term_text), getString(R.string.term_title), new LinkTextHelper.LinkClickListener() {
            @Override
            public void onLinkClick() {
                Logger.debug(TAG, "click term of use");
                String termUrl = getString(R.string.term_url);
                Intent intent = WebviewActivity.createIntent(SignInActivity.this, getString(R.string.term_title), termUrl);
                startActivity(intent);
            }
        });

        // Page-view analytics. Any exception is printed and swallowed, so onCreate always
        // completes its setup.
        try {
            AnalyticsTracker.getInstance().sendEvent(AnalyticsTracker.pages, AnalyticsTracker.signIn, null, -1);

            Bundle loginConfig = new Bundle();
            loginConfig.putString("content", null);
            AnalyticsTracker.getInstance().logFirebaseEvent(AnalyticsTracker.signIn, loginConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * onDestroy, onPause and onResume only call super and add no behaviour of their own.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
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
