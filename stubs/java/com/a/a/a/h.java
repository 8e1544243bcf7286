// Shrunk name of Volley's toolbox.JsonObjectRequest (served volley 1.2.1); g() = getHeaders, a(...) = setRetryPolicy.
package com.a.a.a;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.Map;

public class h extends JsonObjectRequest {

    public h(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
             Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return g();
    }

    public Map<String, String> g() throws AuthFailureError {
        return super.getHeaders();
    }

    /**
     * This returns nothing, while Volley's setRetryPolicy returns the request itself so calls can
     * be chained.
     */
    public void a(RetryPolicy retryPolicy) {
        setRetryPolicy(retryPolicy);
    }
}
