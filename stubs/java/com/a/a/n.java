// Shrunk name of Volley's Response (served volley 1.2.1): its listeners, which are the real listener types
// with the shrunk callback a(...) that the app overrides.
package com.a.a;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class n {

    /** Response.Listener. */
    public interface b_2<T> extends Response.Listener<T> {
        void a(T response);

        @Override
        default void onResponse(T response) {
            a(response);
        }
    }

    /** Response.Listener (second shrunk form). */
    public interface b<T> extends b_2<T> {
    }

    /** Response.ErrorListener; the error comes as the shrunk VolleyError s (or its shrunk subclasses). */
    public interface a_2 extends Response.ErrorListener {
        void a(s error);

        @Override
        default void onErrorResponse(VolleyError error) {
            a(s.of(error));
        }
    }

    /** Response.ErrorListener (second shrunk form). */
    public interface a extends a_2 {
    }
}
