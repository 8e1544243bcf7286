package com.melvolin.smarrt.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.service2.Availability;
import com.melvolin.smarrt.util.Logger;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "a";
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered here is ignored.
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }

        // A broadcast without network info is logged and dropped; a non-null info is handed to the
        // upload listeners as available or unavailable.
        final NetworkInfo ni = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        if (ni == null) {
            Logger.error(TAG, "NO INFO");
            return;
        }

        Application.getInstance().notifyAction(ni.isConnected() ? Availability.available : Availability.unavailable);
    }
}
