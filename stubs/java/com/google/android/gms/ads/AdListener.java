// Stand-in for the Google Mobile Ads SDK's AdListener (not served); a(int) and onAdFailedToLoad(int) are the same callback under its shrunk and real name.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** Loaded. */
    public void a() {
    }

    /** Failed to load. */
    public void a(int errorCode) {
    }

    /** Clicked. */
    public void b() {
    }

    /** Impression. */
    public void c() {
    }

    /** Opened. */
    public void d() {
    }

    /** Left the application. */
    public void e() {
    }

    /** Closed. */
    public void f() {
    }

    public void onAdFailedToLoad(int errorCode) {
        a(errorCode);
    }
}
