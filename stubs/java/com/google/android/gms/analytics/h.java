// Stand-in for Google Analytics' Tracker under its shrunk name (not served): hits are logged only.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class h {
    private final String trackerId;

    h(String trackerId) {
        this.trackerId = trackerId;
    }

    /** enableExceptionReporting */
    public void c(boolean enabled) {
    }

    /** enableAutoActivityTracking */
    public void b(boolean enabled) {
    }

    /** send */
    public void a(Map<String, String> hit) {
        Log.d("GoogleAnalytics", trackerId + " " + hit);
    }
}
