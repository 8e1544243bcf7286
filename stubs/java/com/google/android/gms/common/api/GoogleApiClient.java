// Stand-in for play-services-base's GoogleApiClient (not served): connects at once; f_2 is its shrunk name.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;

import java.util.concurrent.TimeUnit;

public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        public Builder(Context context) {
        }

        /** enableAutoManage */
        public Builder a(FragmentActivity activity, OnConnectionFailedListener listener) {
            // The SDK builder ties the connection to the activity's lifecycle, but this stub drops
            // the activity and listener, so onConnectionFailed is never called.
            return this;
        }

        /** addApi */
        public Builder a(Api api, GoogleSignInOptions options) {
            return this;
        }

        /** build */
        public GoogleApiClient b() {
            return new GoogleApiClient();
        }
    }

    /** blockingConnect */
    public void a(long timeout, TimeUnit unit) {
    }
}
