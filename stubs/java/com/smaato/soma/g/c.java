// Stand-in for the Smaato SOMA SDK's native ad under its shrunk name `g.c` (not served): the same type as g.c_2.
package com.smaato.soma.g;

import android.content.Context;

public class c extends c_2 {
    public c(Context context) {
        super(context);
    }
}
