// Stand-in for the shrunk markdown renderer's image loader (not served): com.midezo has no image rule, so it loads nothing.
package com.f.a.e;

import android.content.Context;

public class a_2 {

    public a_2(Context context) {
    }
}
