// Shrunk name of Volley's toolbox.Volley (served volley 1.2.1).
package com.a.a.a;

import android.content.Context;

import com.a.a.m;
import com.android.volley.toolbox.Volley;

public class l {
    public static m a(Context context) {
        return new m(Volley.newRequestQueue(context));
    }
}
