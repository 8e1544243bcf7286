// Stand-in for play-services-base's GoogleApiAvailability under its shrunk name (not served): the stand-in services are always there.
package com.google.android.gms.common;

import android.content.Context;

public class g {
    private static final g instance = new g();

    /** getInstance */
    public static g a() {
        return instance;
    }

    /** isGooglePlayServicesAvailable */
    public int a(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
