package com.net.request;

import com.a.a.n;
import com.a.a.s;

/**
 * The app's own listeners of a JSON API request. They are Volley listeners too, so they go to
 * ApiManager as they are: the answer comes to onSuccess, a failure to onError as a RequestError.
 */
public class ApiRequest {

    public interface SuccessListener<T> extends n.b_2<T> {
        void onSuccess(T response);

        @Override
        default void a(T response) {
            onSuccess(response);
        }
    }

    public interface ErrorListener extends n.a_2 {
        void onError(RequestError requestError);

        @Override
        default void a(s error) {
            onError(new RequestError(error));
        }
    }
}
