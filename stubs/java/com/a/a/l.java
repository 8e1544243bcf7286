// Shrunk name of Volley's Request (served volley 1.2.1); l() = getParams.
package com.a.a;

import com.android.volley.Request;

import java.util.Map;

public abstract class l<T> extends Request<T> {

    public l(int method, String url, n.a_2 errorListener) {
        super(method, url, errorListener);
    }

    @Override
    protected Map<String, String> getParams() {
        return l();
    }

    protected Map<String, String> l() {
        return null;
    }
}
