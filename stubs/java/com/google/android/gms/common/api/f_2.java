// Stand-in for play-services-base's GoogleApiClient under its shrunk name: a GoogleApiClient, a_2 its Builder.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public class f_2 extends GoogleApiClient {

    public static class a_2 extends GoogleApiClient.Builder {
        public a_2(Context context) {
            super(context);
        }

        @Override
        public a_2 a(Api api, GoogleSignInOptions options) {
            return this;
        }

        @Override
        public f_2 b() {
            return new f_2();
        }
    }
}
