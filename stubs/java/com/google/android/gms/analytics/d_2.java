// Stand-in for Google Analytics' GoogleAnalytics under its shrunk name (not served): makes log-only trackers.
package com.google.android.gms.analytics;

import android.content.Context;

public class d_2 {
    private static d_2 instance;
    private final Logger logger = new Logger();

    public static class Logger {
        /** setLogLevel */
        public void a(int level) {
        }
    }

    /** getInstance */
    public static synchronized d_2 a(Context context) {
        if (instance == null) {
            instance = new d_2();
        }
        return instance;
    }

    /** getLogger */
    public Logger f() {
        return logger;
    }

    /** newTracker(trackingId) */
    public h a(String trackingId) {
        return new h(trackingId);
    }

    /** newTracker(configResId) */
    public h a(int configResId) {
        return new h("xml/" + configResId);
    }
}
