// Shrunk name of Volley's toolbox.StringRequest (served volley 1.2.1).
package com.a.a.a;

import com.a.a.n;
import com.android.volley.toolbox.StringRequest;

public class k extends StringRequest {
    public k(int method, String url, n.b_2<String> listener, n.a_2 errorListener) {
        super(method, url, listener, errorListener);
    }
}
