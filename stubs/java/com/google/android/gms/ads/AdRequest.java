// Stand-in for the Google Mobile Ads SDK's AdRequest (not served); failLoads makes every stand-in load fail.
package com.google.android.gms.ads;

public class AdRequest {
    /** When true every Google Mobile Ads stand-in load reports "no fill" (3), so the app's fallbacks run. */
    public static boolean failLoads;

    static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
