// Shrunk name of Volley's TimeoutError (served volley 1.2.1).
package com.a.a;

import com.android.volley.VolleyError;

public class r extends s {
    r(VolleyError error) {
        super(error);
    }
}
