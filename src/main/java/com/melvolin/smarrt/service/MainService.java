/*
 * Runs as the app's background service. A start command carrying startAction tells the shared
 * Application to begin loading, and destroying the service closes that Application. Binding
 * returns a new empty LocalBinder on each call, and creation caches the startForeground and
 * stopForeground methods found by reflection.
 */
package com.melvolin.smarrt.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.melvolin.smarrt.Application;

import java.lang.reflect.Method;

public class MainService extends Service {

    public static String startAction = "service.start";

    public static Intent createIntent(Context context) {
        return new Intent(context, MainService.class);
    }
    /**
     * Builds an explicit intent for this service with the given action; passing startAction makes
     * onStartCommand begin loading.
     */
    public static Intent createActionIntent(Context context, String action) {
        Intent intent = createIntent(context);
        intent.setAction(action);
        return intent;
    }

    private static String TAG = MainService.class.getSimpleName();

    private Method startForegroundMethod;
    private Method stopForegroundMethod;

    private Context appContext;

    @Override
    public IBinder onBind(Intent intent) {
        // return the binder on our service implementation
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = Application.getInstance().getApplicationContext();

        // If either lookup throws, both fields end up null, so they are either both set or both
        // null.
        try {
            startForegroundMethod = getClass().getMethod("startForeground", int.class, Notification.class);
            stopForegroundMethod = getClass().getMethod("stopForeground", boolean.class);
        } catch (NoSuchMethodException nsme) {
            stopForegroundMethod = null;
            startForegroundMethod = null;
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        Application.getInstance().close();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent, a missing action or any other action skips loading; the service still
        // stays started.
        if (intent != null && intent.getAction() != null && intent.getAction().equals(startAction)) {
            Application.getInstance().startLoading();
        }

        // START_STICKY asks the system to recreate the service after it is killed, and such a
        // restart can deliver a null intent.
        return START_STICKY;
    }


    public class LocalBinder extends Binder {

    }
}
