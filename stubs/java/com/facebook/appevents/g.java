// Stand-in for the Facebook SDK's AppEventsLogger under its shrunk name (not served): log only.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class g {

    /** activateApp */
    public static void a(Application application) {
        Log.d("AppEventsLogger", "activateApp " + application.getPackageName());
    }
}
