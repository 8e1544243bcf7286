// Stand-in for the shrunk markdown renderer's image loader, no-suffix form (not served): the same as com.f.a.e.a_2.
package com.f.a.e;

import android.content.Context;

public class a extends a_2 {

    public a(Context context) {
        super(context);
    }
}
