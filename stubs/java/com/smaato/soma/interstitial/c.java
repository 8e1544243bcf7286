// Stand-in for the Smaato SOMA SDK's Interstitial under its shrunk name `interstitial.c` (not served): the same type as c_2.
package com.smaato.soma.interstitial;

import android.content.Context;

public class c extends c_2 {
    public c(Context context) {
        super(context);
    }
}
