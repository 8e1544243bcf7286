// Stand-in for the shrunk markdown renderer's text view, no-suffix form (not served): the same as com.f.a.c_2.
package com.f.a;

import android.content.Context;

public class c extends c_2 {

    public c(Context context) {
        super(context);
    }
}
