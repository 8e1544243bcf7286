package com.melvolin.smarrt;

import android.content.Intent;
import android.widget.EditText;

import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.service.MainService;
import com.melvolin.smarrt.ui.SignInActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The app's start, the stand-in server as a client sees it, and the account as the app's sign-in stores it. */
public class SignedInUser {

    /** Starts the app's loading as LoadActivity does (MainService "service.start") and waits for it. */
    public static void startApp() throws Exception {
        Application app = Application.getInstance();
        app.startService(MainService.createActionIntent(app, MainService.startAction));
        AppDriver.runStartedServices();
        AppDriver.waitUntil(app::isInitialized, 20000);
    }

    /** Starts the app as a guest: the stored account outlives a test method within the JVM, so it is cleared as the app's logout does. */
    public static void startAppAsGuest() throws Exception {
        startApp();
        Application.getInstance().clearSession();
    }

    /** POSTs a JSON body to the server's API, {api_server}/v11/sdk/ENDPOINT, and returns the answer. */
    public static JSONObject post(String endpoint, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestApp.server.url() + "/v11/sdk/" + endpoint).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** GETs a server path and returns the body. */
    public static byte[] get(String path) throws Exception {
        try (InputStream in = new URL(TestApp.server.url() + path).openConnection().getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** Logs in at the server by e-mail and password and stores what AuthFragment stores after a manual login. */
    public static JSONObject signIn(String email, String password) throws Exception {
        return signIn("login", new JSONObject().put("username", email).put("password", password), "1");
    }

    /**
     * Logs in at the server's endpoint (login, login-by-facebook, login-by-google) and stores the answer under the
     * PropertyDao keys and values AuthFragment/SignInActivity write after that login: the auth type they store for it
     * (1 e-mail, 2 Facebook, 3 Google) and a token, never a password, as the password. Returns the login's results.
     */
    public static JSONObject signIn(String endpoint, JSONObject body, String authType) throws Exception {
        JSONObject answer = post(endpoint, body);
        if (!"ok".equals(answer.getString("status"))) throw new AssertionError("login failed: " + answer);
        JSONObject r = answer.getJSONObject("results");
        JSONObject p = r.getJSONObject("profile");
        store(R.string.account_auth_type, authType);
        store(R.string.account_state_prop, PropertyDao.ACCOUNT_SIGNED_IN);
        store(R.string.account_username_prop, r.getString("username"));
        store(R.string.account_user_id_prop, r.getString("user_id"));
        store(R.string.account_name_prop, p.optString("fullname"));
        if (body.has("oauth_token")) store(R.string.account_password_prop, body.getString("oauth_token"));
        store(R.string.account_session_id_prop, r.getString("session_id"));
        store(R.string.account_nickname_prop, r.optString("nickname"));
        store(R.string.account_email_prop, p.optString("email"));
        store(R.string.account_phone_prop, p.optString("phone_number"));
        store(R.string.account_province_prop, p.optString("province"));
        store(R.string.account_dob_prop, p.isNull("birth_date") ? "" : p.optString("birth_date"));
        store(R.string.account_gender_prop, p.optString("gender"));
        store(R.string.account_country_number_prop, p.optString("country_code"));
        if (p.has("url_picture")) store(R.string.account_profile_photo_url, p.getString("url_picture"));
        return r;
    }

    /** Signs in through the app's own sign-in screen opened with the intent: the e-mail form, filled and sent. */
    public static SignInActivity signInWithForm(Intent intent, String email, String password) throws Exception {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
        signIn.findViewById(R.id.login_manual).performClick();
        AppDriver.waitUntil(() -> signIn.findViewById(R.id.email_ed) != null, 20000);
        ((EditText) signIn.findViewById(R.id.email_ed)).setText(email);
        ((EditText) signIn.findViewById(R.id.password_ed)).setText(password);
        signIn.findViewById(R.id.signin_btn).performClick();
        AppDriver.waitUntil(signIn::isFinishing, 20000);
        return signIn;
    }

    private static void store(int key, String value) {
        PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, Application.getInstance().getString(key), value);
    }

    /** The value the app stored for the global user under the key named by the string resource. */
    public static String stored(int key) {
        return PropertyDao.getInstance().getValue(PropertyDao.GLOBAL_USER, Application.getInstance().getString(key));
    }

    /** The 3 ids the app stored, as the body of a signed-in call. */
    public static JSONObject ids() throws Exception {
        return new JSONObject().put("username", stored(R.string.account_username_prop))
                .put("user_id", stored(R.string.account_user_id_prop))
                .put("session_id", stored(R.string.account_session_id_prop));
    }

    /** The signed-in user's points as the server keeps them. */
    public static int points() throws Exception {
        return post("point", ids()).getJSONArray("results").getJSONObject(0).getInt("total_point");
    }

    public static String component(Intent intent) {
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }
}
