package com.melvolin.smarrt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvolin.smarrt.prefs.PropertyDao;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

/** What a user does on screen in the quiz, voting and article tests: find, tap, answer dialogs, sign in. */
class PlaySteps {

    /** The shown TextView below the view whose text is exactly the given one, or null. */
    static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static TextView find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /** Waits until the text shows in the activity, then taps the nearest clickable view holding it. */
    static void tap(Activity activity, String text) throws Exception {
        AppDriver.waitUntil(() -> find(activity, text) != null, 20000);
        View view = find(activity, text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            if (view.getParent() instanceof android.widget.AdapterView) {
                // a list row: the list hands the tap to its item click listener
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                AppDriver.waitUntil(() -> true, 0);
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
        AppDriver.waitUntil(() -> true, 0);
    }

    /** Scrolls the home feed until a card shows the text, then taps it. */
    static void tapCard(Activity main, String text) throws Exception {
        android.support.v7.widget.RecyclerView feed = main.findViewById(R.id.home_list_content);
        int[] next = {0};
        AppDriver.waitUntil(() -> {
            if (find(main, text) != null) return true;
            int count = feed.getAdapter() == null ? 0 : feed.getAdapter().getItemCount();
            if (count > 0) feed.scrollToPosition(next[0]++ % count);
            return false;
        }, 20000);
        tap(main, text);
    }

    /** Waits for a shown dialog whose message holds the text, and returns it. */
    static AlertDialog dialogSaying(String text) throws Exception {
        final AlertDialog[] found = new AlertDialog[1];
        AppDriver.waitUntil(() -> {
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing()
                        && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(text)) {
                    found[0] = (AlertDialog) d;
                    return true;
                }
            }
            return false;
        }, 20000);
        return found[0];
    }

    /** The messages of the dialogs showing now. */
    static java.util.List<String> dialogs() {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) out.add(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
        }
        return out;
    }

    /** Presses the dialog's one button. */
    static void ok(AlertDialog dialog) throws Exception {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil(() -> true, 0);
    }

    /** Calls the stand-in server as a client: POSTs the JSON body, returns the response. */
    static JSONObject call(String path, JSONObject body) throws Exception {
        String form = body.toString();
        HttpURLConnection c = (HttpURLConnection) new URL(TestApp.server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Signs in at the server and stores what the app's own sign-in (AuthFragment) stores after a
     * login; returns the server's results (username, user_id, session_id).
     */
    static JSONObject signIn(String email, String password) throws Exception {
        JSONObject r = call("/v11/sdk/login", new JSONObject().put("username", email).put("password", password)).getJSONObject("results");
        Application app = Application.getInstance();
        PropertyDao dao = PropertyDao.getInstance();
        dao.setValue(PropertyDao.GLOBAL_USER, app.getString(R.string.account_auth_type), "1");
        dao.setValue(PropertyDao.GLOBAL_USER, app.getString(R.string.account_state_prop), PropertyDao.TYPE_TWO);
        dao.setValue(PropertyDao.GLOBAL_USER, app.getString(R.string.account_username_prop), r.getString("username"));
        dao.setValue(PropertyDao.GLOBAL_USER, app.getString(R.string.account_user_id_prop), r.getString("user_id"));
        dao.setValue(PropertyDao.GLOBAL_USER, app.getString(R.string.account_session_id_prop), r.getString("session_id"));
        dao.setValue(PropertyDao.GLOBAL_USER, app.getString(R.string.account_password_prop), password);
        return r;
    }

    /** A body with the signed-in user's three ids, as the app sends them. */
    static JSONObject ids(JSONObject user) throws Exception {
        return new JSONObject().put("username", user.getString("username")).put("user_id", user.getString("user_id"))
                .put("session_id", user.getString("session_id"));
    }

    /** Taps the drawer entry the server's hamburger menu added, as the drawer's menu hands on a tap. */
    static void openDrawerEntry(Activity main, String title) throws Exception {
        android.support.design.widget.NavigationView nav = main.findViewById(R.id.nav_view);
        final android.view.MenuItem[] entry = new android.view.MenuItem[1];
        AppDriver.waitUntil(() -> {
            for (int i = 0; i < nav.getMenu().size(); i++) {
                android.view.MenuItem item = nav.getMenu().getItem(i);
                if (item.isVisible() && title.equals(String.valueOf(item.getTitle()))) entry[0] = item;
            }
            return entry[0] != null;
        }, 20000);
        ((android.support.v7.view.menu.MenuBuilder) nav.getMenu()).performItemAction(entry[0], 0);
        AppDriver.waitUntil(() -> true, 0);
    }

    /** The signed-in user's points as the server keeps them. */
    static int points(JSONObject user) throws Exception {
        return call("/v11/sdk/point", ids(user)).getJSONArray("results").getJSONObject(0).getInt("total_point");
    }
}
