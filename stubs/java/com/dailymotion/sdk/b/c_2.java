// Stand-in for the Dailymotion SDK's initialiser under its shrunk name (not served): needs nothing here.
package com.dailymotion.sdk.b;

import android.app.Application;

public class c_2 {
    public static void a(Application application) {
    }
}
