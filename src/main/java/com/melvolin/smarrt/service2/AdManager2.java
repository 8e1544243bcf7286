package com.melvolin.smarrt.service2;

import android.net.NetworkInfo;

import com.melvolin.smarrt.Application;

/**
 * Hands the connectivity changes that NetworkChangeReceiver sees on to the listeners that
 * Application notifies.
 */
public class AdManager2 {
    private static volatile AdManager2 instance = new AdManager2();

    static {
        // Registers the single instance with Application once, when the class is initialised.
        Application.getInstance().addObject(instance);
    }

    private AdManager2() {
    }

    public static AdManager2 getInstance() {
        return instance;
    }

    public void onNetworkChanged(NetworkInfo networkInfo) {
        Application.getInstance().notifyAction(networkInfo.isConnected() ? Availability.available : Availability.unavailable);
    }
}
