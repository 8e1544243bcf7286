// Stand-in for the Facebook SDK's entry class (not served): initialising needs nothing here.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    /** sdkInitialize */
    public static void a(Context context) {
    }
}
