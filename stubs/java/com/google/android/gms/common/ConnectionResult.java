// Stand-in for play-services-base's ConnectionResult (not served).
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
