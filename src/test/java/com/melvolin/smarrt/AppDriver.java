package com.melvolin.smarrt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melvolin.smarrt.service.MainService;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/** Drives the app under Robolectric as the system and a user would: launches, runs started services, waits, taps, answers dialogs. */
public class AppDriver {

    /**
     * Runs the main looper, its clock keeping pace with real time, until the condition holds;
     * Volley and the loader answer on other threads.
     */
    public static void waitUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** Runs the main looper's tasks that are due (fragment commits, posted dialogs, handed-on taps). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the services the app started, as the system would (Robolectric only records them). */
    public static void runStartedServices() {
        ShadowApplication app = shadowOf(Application.getInstance());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            if (MainService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /** Opens the manifest's launcher activity and runs the services it starts (the app's loading). */
    private static Activity openLauncher() throws Exception {
        Application app = Application.getInstance();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity loader = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        runStartedServices();
        return loader;
    }

    /** Opens the app from its launcher and returns the loader once the app has loaded (it moves on to the main screen). */
    public static Activity load() throws Exception {
        Activity loader = openLauncher();
        started(loader);
        return loader;
    }

    /** Launches the manifest's launcher activity and follows the app to the activity it opens next. */
    public static <T extends Activity> T launch(Class<T> expected) throws Exception {
        return follow(openLauncher(), expected);
    }

    /** The activity intent the given activity started last (waits for it). */
    public static Intent started(Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 20000);
        return next[0];
    }

    /** Opens the activity the given one started last (which must be the expected one or a kind of it). */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception {
        Intent next = started(from);
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(expected), next).setup().get();
    }

    /** The texts of every shown TextView below the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** The shown TextView below the view (not an input field, whose typed text is not shown content) with exactly this text, or null. */
    public static TextView find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && !(view instanceof EditText) && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static TextView find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /** Whether the shown text stands out from the window background (R.drawable.gradient): their luminances lie far apart. */
    public static boolean standsOut(Activity activity, String text) {
        int background = ((BitmapDrawable) activity.getWindow().getDecorView().getBackground()).getBitmap().getPixel(0, 0);
        return Math.abs(Color.luminance(find(activity, text).getCurrentTextColor()) - Color.luminance(background)) > 0.5f;
    }

    public static boolean shows(Activity activity, String text) {
        return find(activity, text) != null;
    }

    /** Waits until the screen shows the text. */
    public static void waitFor(Activity activity, String text) throws Exception {
        waitUntil(() -> shows(activity, text), 20000);
    }

    /**
     * Waits until the text shows below the root, then taps it where the app listens: the nearest view holding it
     * with a click listener; in a list, the row (the list hands the tap to its item click listener); failing both,
     * the nearest clickable view, which handles the click itself (a tab).
     */
    public static void tap(View root, String text) throws Exception {
        waitUntil(() -> find(root, text) != null, 20000);
        View clickable = null;
        for (View view = find(root, text); ; view = (View) view.getParent()) {
            if (view.hasOnClickListeners()) {
                view.performClick();
                break;
            }
            if (clickable == null && view.isClickable()) clickable = view;
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                break;
            }
            if (!(view.getParent() instanceof View)) {
                (clickable != null ? clickable : view).performClick();
                break;
            }
        }
        idle();
    }

    public static void tap(Activity activity, String text) throws Exception {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Scrolls the home feed, a card at a time and round again, until the text shows. */
    public static void scrollFeedTo(Activity home, String text) throws Exception {
        RecyclerView feed = home.findViewById(R.id.home_list_content);
        int[] next = {0};
        waitUntil(() -> {
            if (shows(home, text)) return true;
            int count = feed.getAdapter() == null ? 0 : feed.getAdapter().getItemCount();
            if (count > 0) feed.scrollToPosition(next[0]++ % count);
            return false;
        }, 20000);
    }

    /** Opens the home screen's drawer (at once, no slide) and returns its menu view. */
    public static NavigationView openDrawer(Activity home) {
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        return home.findViewById(R.id.nav_view);
    }

    /** Taps the toolbar's search icon and returns the search field it opens. */
    public static SearchView openSearch(Activity screen) {
        idle();
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        idle();
        return (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** The error an input field shows. */
    public static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    /** The dialog shown last, once one of the given class is showing (the app's progress dialog comes and goes). */
    public static <T extends Dialog> T waitForDialog(Class<T> type) throws Exception {
        waitUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing(), 20000);
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** Waits for a shown alert whose message is exactly the given one, and returns it. */
    public static AlertDialog alert(String message) throws Exception {
        final AlertDialog[] found = new AlertDialog[1];
        waitUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                    found[0] = (AlertDialog) d;
                    return true;
                }
            }
            return false;
        }, 20000);
        return found[0];
    }

    /** Presses the alert's positive (or only) button. */
    public static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Waits for the alert with this message and presses its positive (or only) button. */
    public static void ok(String message) throws Exception {
        ok(alert(message));
    }

    /** The message of the alert showing now, or null. */
    public static String shownAlert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? String.valueOf(shadowOf(d).getMessage()) : null;
    }

    /** Presses "Yes" on the confirmation (a material dialog, not an alert) showing now and checks its text. */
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

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
