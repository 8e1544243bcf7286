package com.melvolin.smarrt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.service.MainService;
import com.melvolin.smarrt.ui.VODDetailsActivity;
import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.ui.content2.ContentType;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Steps the video tests share: start the app, sign in as SignInActivity would, open a video, ask the server. */
class VideoSteps {

    /**
     * Runs the start the launcher's MainService does, so the database and managers are ready, and starts as a
     * guest: the stored account outlives a test method within the JVM, so it is cleared as the app's logout does.
     */
    static void startApp() throws Exception {
        Robolectric.buildService(MainService.class, new Intent("service.start")).create().startCommand(0, 1);
        AppDriver.waitUntil(() -> Application.getInstance().isInitialized(), 20000);
        Application.getInstance().clearSession();
    }

    /** Posts a JSON body to the stand-in server and returns its answer. */
    static JSONObject api(String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestApp.server.url() + "/v11/sdk/" + path).openConnection();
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

    /** A server login the test does, stored under the PropertyDao keys SignInActivity/AuthFragment write. */
    static JSONObject signIn(String endpoint, JSONObject body, String authType) throws Exception {
        JSONObject r = api(endpoint, body).getJSONObject("results");
        Application app = Application.getInstance();
        PropertyDao dao = PropertyDao.getInstance();
        dao.setValue(PropertyDao.GLOBAL_USER, app.getString(R.string.account_auth_type), authType);
        dao.setValue(PropertyDao.GLOBAL_USER, app.getString(R.string.account_state_prop), PropertyDao.TYPE_TWO);
        dao.setValue(PropertyDao.GLOBAL_USER, app.getString(R.string.account_username_prop), r.getString("username"));
        dao.setValue(PropertyDao.GLOBAL_USER, app.getString(R.string.account_user_id_prop), r.getString("user_id"));
        dao.setValue(PropertyDao.GLOBAL_USER, app.getString(R.string.account_session_id_prop), r.getString("session_id"));
        return r;
    }

    static JSONObject signIn(String email, String password) throws Exception {
        return signIn("login", new JSONObject().put("username", email).put("password", password), "1");
    }

    /** The three ids the app sends, as stored. */
    static JSONObject ids() throws Exception {
        Application app = Application.getInstance();
        PropertyDao dao = PropertyDao.getInstance();
        return new JSONObject()
                .put("username", dao.getValueOrDefault(PropertyDao.GLOBAL_USER, app.getString(R.string.account_username_prop), ""))
                .put("user_id", dao.getValueOrDefault(PropertyDao.GLOBAL_USER, app.getString(R.string.account_user_id_prop), ""))
                .put("session_id", dao.getValueOrDefault(PropertyDao.GLOBAL_USER, app.getString(R.string.account_session_id_prop), ""));
    }

    /** Opens the player as a menu, deep link or push does: by the video's detail endpoint. */
    static VODDetailsActivity openVideo(int itemId) throws Exception {
        ContentRequest endpoint = new ContentRequest(ContentType.video_streaming,
                TestApp.server.url() + "/v11/sdk/video-detail/1/" + itemId, 2, true);
        return open(VODDetailsActivity.createEndpointIntent(Application.getInstance(), endpoint));
    }

    static VODDetailsActivity open(Intent intent) throws Exception {
        VODDetailsActivity player = Robolectric.buildActivity(VODDetailsActivity.class, intent).setup().get();
        AppDriver.waitUntil(() -> AppDriver.texts(player.findViewById(R.id.content_main)).size() > 0
                && shown(player, R.id.title_tx), 20000);
        return player;
    }

    static boolean shown(Activity activity, int id) {
        View v = activity.findViewById(id);
        return v != null && v.isShown();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the view showing the text, as a finger would: a touch down and up at its centre, through the window. */
    static void tapText(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("no view shows " + text + " in " + AppDriver.texts(root));
        tap(v);
    }

    static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        View window = v.getRootView();
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0);
        window.dispatchTouchEvent(down);
        window.dispatchTouchEvent(up);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The shown view (not an input field) whose text is the given one. */
    static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && !(view instanceof android.widget.EditText) && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The activity the given one started for a result, and its request code. */
    static org.robolectric.shadows.ShadowActivity.IntentForResult startedForResult(Activity from) throws Exception {
        final org.robolectric.shadows.ShadowActivity.IntentForResult[] r = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        AppDriver.waitUntil(() -> (r[0] = shadowOf(from).getNextStartedActivityForResult()) != null, 10000);
        return r[0];
    }
}
