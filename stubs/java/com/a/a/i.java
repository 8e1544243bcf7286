// Shrunk name of Volley's NetworkResponse (served volley 1.2.1); field b = data.
package com.a.a;

import com.android.volley.NetworkResponse;

public class i extends NetworkResponse {
    public final byte[] b;

    public i(NetworkResponse response) {
        super(response.statusCode, response.data, response.headers, response.notModified, response.networkTimeMs);
        b = response.data;
    }
}
