// Stand-in for the Google Mobile Ads SDK's AdRequest under its shrunk name `c` (not served): the same type as AdRequest.
package com.google.android.gms.ads;

public class c extends AdRequest {
    /** AdRequest.Builder. */
    public static class a {
        public c a() {
            return new c();
        }
    }
}
