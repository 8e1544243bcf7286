package com.melvolin.smarrt;

import android.app.Dialog;
import android.content.Intent;

import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.service.MainService;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Test support for the push, deep link, pages, receiver and ads tests. */
public class SignedInUser {

    /** Starts the app's loading as LoadActivity does (MainService "service.start") and waits for it. */
    public static void startApp() throws Exception {
        Application app = Application.getInstance();
        app.startService(MainService.createActionIntent(app, MainService.startAction));
        AppDriver.runStartedServices();
        AppDriver.waitUntil(app::isInitialized, 20000);
    }

    /** POSTs a JSON body to the stand-in server and returns the answer. */
    public static JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestApp.server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            return new JSONObject(buf.toString("UTF-8"));
        }
    }

    /** Logs in at the server and stores the account values AuthFragment stores after a manual login. */
    public static JSONObject signIn(String username, String password) throws Exception {
        JSONObject r = post("/v11/sdk/login", new JSONObject().put("username", username).put("password", password))
                .getJSONObject("results");
        Application app = Application.getInstance();
        PropertyDao dao = PropertyDao.getInstance();
        JSONObject profile = r.getJSONObject("profile");
        dao.setValue(PropertyDao.GLOBAL_USER, app.getString(R.string.account_auth_type), "1");
        dao.setValue(PropertyDao.GLOBAL_USER, app.getString(R.string.account_state_prop), PropertyDao.TYPE_TWO);
        dao.setValue(PropertyDao.GLOBAL_USER, app.getString(R.string.account_username_prop), r.getString("username"));
        dao.setValue(PropertyDao.GLOBAL_USER, app.getString(R.string.account_user_id_prop), r.getString("user_id"));
        dao.setValue(PropertyDao.GLOBAL_USER, app.getString(R.string.account_name_prop), profile.optString("fullname"));
        dao.setValue(PropertyDao.GLOBAL_USER, app.getString(R.string.account_password_prop), password);
        dao.setValue(PropertyDao.GLOBAL_USER, app.getString(R.string.account_session_id_prop), r.getString("session_id"));
        dao.setValue(PropertyDao.GLOBAL_USER, app.getString(R.string.account_nickname_prop), r.optString("nickname"));
        dao.setValue(PropertyDao.GLOBAL_USER, app.getString(R.string.account_email_prop), profile.optString("email"));
        return r;
    }

    public static String prop(int key) {
        return PropertyDao.getInstance().getValue(PropertyDao.GLOBAL_USER, Application.getInstance().getString(key));
    }

    /** The dialog shown last, once one is showing. */
    public static Dialog waitForDialog() throws Exception {
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20000);
        return ShadowDialog.getLatestDialog();
    }

    public static String component(Intent intent) {
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }
}
