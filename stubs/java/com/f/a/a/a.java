// Stand-in for the shrunk markdown renderer's configuration builder, no-suffix form (not served): the same builder as com.f.a.a_2.a_3, which hands on to com.midezo.
package com.f.a.a;

import android.content.Context;

public class a extends com.f.a.a_2.a_3<a> {

    public a(Context context) {
        super(context);
    }
}
