// Shrunk name of Volley's VolleyError (served volley 1.2.1): made from the real error, keeping its message,
// cause and network response (field a).
package com.a.a;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class s extends VolleyError {
    public final i a;

    s(VolleyError error) {
        super(error.getMessage(), error);
        a = error.networkResponse == null ? null : new i(error.networkResponse);
    }

    /** The shrunk form of a real error: r for TimeoutError, j for NoConnectionError, h for NetworkError. */
    static s of(VolleyError error) {
        if (error instanceof s) {
            return (s) error;
        } else if (error instanceof TimeoutError) {
            return new r(error);
        } else if (error instanceof NoConnectionError) {
            return new j(error);
        } else if (error instanceof NetworkError) {
            return new h(error);
        }
        return new s(error);
    }
}
