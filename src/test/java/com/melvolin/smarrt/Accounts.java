package com.melvolin.smarrt;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melvolin.smarrt.prefs.PropertyDao;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Account helpers for the sign-in and profile tests: server calls, stored account values, dialogs. */
public class Accounts {

    /** POSTs a JSON body to {api_server}/v11/sdk/<name> and returns the parsed answer. */
    public static JSONObject post(String name, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestApp.server.url() + "/v11/sdk/" + name).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(read(c.getInputStream()));
    }

    /** GETs a server path and returns the body bytes. */
    public static byte[] get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestApp.server.url() + path).openConnection();
        return readBytes(c.getInputStream());
    }

    static String read(InputStream in) throws Exception {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    static byte[] readBytes(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    /**
     * Logs in at the server (E1) and stores the answer under the PropertyDao keys and values
     * AuthFragment writes after a manual login, so the app runs as signed in.
     */
    public static JSONObject signIn(String email, String password) throws Exception {
        JSONObject answer = post("login", new JSONObject().put("username", email).put("password", password));
        if (!"ok".equals(answer.getString("status"))) throw new AssertionError("login failed: " + answer);
        JSONObject r = answer.getJSONObject("results");
        JSONObject p = r.getJSONObject("profile");
        put(R.string.account_auth_type, "1");
        put(R.string.account_state_prop, PropertyDao.TYPE_TWO);
        put(R.string.account_username_prop, r.getString("username"));
        put(R.string.account_user_id_prop, r.getString("user_id"));
        put(R.string.account_name_prop, p.optString("fullname"));
        put(R.string.account_password_prop, password);
        put(R.string.account_session_id_prop, r.getString("session_id"));
        put(R.string.account_nickname_prop, r.optString("nickname"));
        put(R.string.account_email_prop, p.optString("email"));
        put(R.string.account_phone_prop, p.optString("phone_number"));
        put(R.string.account_province_prop, p.optString("province"));
        put(R.string.account_dob_prop, p.isNull("birth_date") ? "" : p.optString("birth_date"));
        put(R.string.account_gender_prop, p.optString("gender"));
        put(R.string.account_country_number_prop, p.optString("country_code"));
        put(R.string.account_profile_photo_url, p.optString("url_picture"));
        return r;
    }

    /** The 3 ids the app stored, as the body of a signed-in call. */
    public static JSONObject storedIds() throws Exception {
        return new JSONObject().put("username", stored(R.string.account_username_prop))
                .put("user_id", stored(R.string.account_user_id_prop))
                .put("session_id", stored(R.string.account_session_id_prop));
    }

    static void put(int key, String value) {
        PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER, Application.getInstance().getString(key), value);
    }

    /** The value the app stored for the global user under the key named by the string resource. */
    public static String stored(int key) {
        return PropertyDao.getInstance().getValue(PropertyDao.GLOBAL_USER, Application.getInstance().getString(key));
    }

    /** Runs the main looper for a short while (fragment commits, posted dialogs). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the app's alert with this message to show, presses its button and returns it. */
    public static AlertDialog answerAlert(String message) throws Exception {
        final AlertDialog[] shown = new AlertDialog[1];
        AppDriver.waitUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()))) {
                shown[0] = d;
                return true;
            }
            return false;
        }, 20000);
        shown[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return shown[0];
    }

    /** The message of the alert showing now, or null. */
    public static String shownAlert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? String.valueOf(shadowOf(d).getMessage()) : null;
    }

    /** Presses "Yes" on the confirmation (material dialog) showing now and checks its text. */
    public static void confirm(String content) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (!(d instanceof MaterialDialog) || !d.isShowing()) throw new AssertionError("no confirmation shown");
        MaterialDialog m = (MaterialDialog) d;
        if (!content.equals(String.valueOf(m.getContentView().getText()))) {
            throw new AssertionError("confirmation says " + m.getContentView().getText());
        }
        m.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }
}
