// Stand-in for the shrunk markdown renderer's text view (not served): a plain TextView; com.midezo's spans draw themselves in it.
package com.f.a;

import android.content.Context;
import android.widget.TextView;

public class c_2 extends TextView {

    public c_2(Context context) {
        super(context);
    }
}
