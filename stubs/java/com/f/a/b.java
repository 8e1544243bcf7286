// Stand-in for the shrunk markdown renderer's processor, no-suffix form (not served): the same as com.f.a.b_2, which renders with com.midezo.
package com.f.a;

import android.content.Context;

public class b extends b_2 {

    public b(Context context) {
        super(context);
    }
}
