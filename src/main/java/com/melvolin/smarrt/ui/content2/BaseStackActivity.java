package com.melvolin.smarrt.ui.content2;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.melvolin.smarrt.service2.ActivityNavigator;

import java.util.ArrayList;

/**
 * Base of screens that may be open several times, one above another. Open instances are kept in
 * a stack, newest last, so findActivity can reach them. Like every screen it reports its
 * lifecycle to ActivityNavigator.
 */
public class BaseStackActivity extends AppCompatActivity {

    private static final ArrayList<Activity> stack = new ArrayList<>();

    /**
     * Returns the newest open instance of the class that is not finishing, or null.
     */
    public static Activity findActivity(Class<? extends Activity> activityClass) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i);
            if (activity.getClass() == activityClass && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered with the navigator before super.onCreate, as SettingsActivity does.
        ActivityNavigator.getInstance().trackActivity(this);

        super.onCreate(savedInstanceState);

        stack.add(this);
    }

    @Override
    protected void onResume() {
        ActivityNavigator.getInstance().onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        ActivityNavigator.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ActivityNavigator.getInstance().onDestroy(this);
        stack.remove(this);
        super.onDestroy();
    }
}
