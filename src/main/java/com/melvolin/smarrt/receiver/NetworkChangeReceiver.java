/*
 * Filters broadcasts down to connectivity changes that carry network info, and forwards that info
 * to the shared AdManager2 instance.
 */
package com.melvolin.smarrt.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melvolin.smarrt.service2.AdManager2;
import com.melvolin.smarrt.util.Logger;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "a";
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }

        final NetworkInfo ni = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        // Intents without the network info extra are logged as errors and dropped, so
        // onNetworkChanged never receives null.
        if (ni == null) {
            Logger.error(TAG, "NO INFO");
            return;
        }

        AdManager2.getInstance().onNetworkChanged(ni);
    }
}
