package com.melvolin.smarrt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** What a user does on the browse screens: look for a text, tap it, see where it leads (sign-in: SignedInUser). */
public class BrowseSteps {

    /** The shown TextView with exactly this text, or null. */
    public static TextView find(View view, String text) {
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

    public static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    /** Waits until the screen shows the text. */
    public static void waitFor(final Activity activity, final String text) throws Exception {
        AppDriver.waitUntil(() -> shows(activity, text), 20000);
    }

    /** Taps the text where a user would: its nearest ancestor that reacts to a click. */
    public static void tap(Activity activity, String text) {
        tapIn(activity.getWindow().getDecorView(), text);
    }

    public static void tapIn(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("not on screen: " + text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    /** The activity intent the given activity started last (waits for it). */
    public static Intent started(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        AppDriver.waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 20000);
        return next[0];
    }
}
