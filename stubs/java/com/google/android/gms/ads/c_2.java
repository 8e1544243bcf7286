// Stand-in for the Google Mobile Ads SDK's AdRequest under its shrunk name `c_2` (not served): the same type as AdRequest.
package com.google.android.gms.ads;

public class c_2 extends AdRequest {
    /** AdRequest.Builder. */
    public static class a_2 {
        public c_2 a() {
            return new c_2();
        }
    }
}
