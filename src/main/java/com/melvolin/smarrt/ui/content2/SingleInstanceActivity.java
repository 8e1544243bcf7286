package com.melvolin.smarrt.ui.content2;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of screens that live once at a time: a new instance finishes the one it replaces. The live
 * instance of each class is kept in activitiesByClass. It reports its lifecycle to
 * ActivityNavigator as every stacked screen does.
 */
public class SingleInstanceActivity extends BaseStackActivity {

    /**
     * Filled in onCreate and emptied in onDestroy, so a null entry means no such screen is open.
     */
    public static Map<Class<?>, Activity> activitiesByClass = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity previous = activitiesByClass.put(getClass(), this);
        if (previous != null && previous != this) {
            previous.finish();
        }
    }

    @Override
    protected void onDestroy() {
        // A replaced instance is destroyed after its successor registered, so only its own entry
        // is removed.
        if (activitiesByClass.get(getClass()) == this) {
            activitiesByClass.remove(getClass());
        }
        super.onDestroy();
    }
}
