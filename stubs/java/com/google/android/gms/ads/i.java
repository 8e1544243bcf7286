// Stand-in for the Google Mobile Ads SDK's MobileAds under its shrunk name `i` (not served): initialising does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class i {
    /** initialize. */
    public static void a(Context context, String applicationId) {
    }
}
