// Stand-in for the Google Mobile Ads SDK's banner AdView under its shrunk name `e` (not served): the same type as e_2.
package com.google.android.gms.ads;

import android.content.Context;

public class e extends e_2 {
    public e(Context context) {
        super(context);
    }
}
