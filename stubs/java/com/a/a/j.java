// Shrunk name of Volley's NoConnectionError (served volley 1.2.1).
package com.a.a;

import com.android.volley.VolleyError;

public class j extends h {
    j(VolleyError error) {
        super(error);
    }
}
