package com.melvolin.smarrt.ui.content2;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.melvolin.smarrt.service2.ActivityNavigator;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of screens that live once at a time: a new instance finishes the one it replaces. The live
 * instance of each class is kept in activitiesByClass. Like every screen it reports its lifecycle
 * to ActivityNavigator.
 */
public class SingleInstanceActivity extends AppCompatActivity {

    /**
     * Filled in onCreate and emptied in onDestroy, so a null entry means no such screen is open.
     */
    public static Map<Class<?>, Activity> activitiesByClass = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered with the navigator before super.onCreate, as SettingsActivity does.
        ActivityNavigator.getInstance().trackActivity(this);

        super.onCreate(savedInstanceState);

        Activity previous = activitiesByClass.put(getClass(), this);
        if (previous != null && previous != this) {
            previous.finish();
        }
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
        // A replaced instance is destroyed after its successor registered, so only its own entry
        // is removed.
        if (activitiesByClass.get(getClass()) == this) {
            activitiesByClass.remove(getClass());
        }
        super.onDestroy();
    }
}
