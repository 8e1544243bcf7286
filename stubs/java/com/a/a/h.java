// Shrunk name of Volley's NetworkError (served volley 1.2.1).
package com.a.a;

import com.android.volley.VolleyError;

public class h extends s {
    h(VolleyError error) {
        super(error);
    }
}
