package com.melvolin.smarrt;

import android.content.Context;

import java.io.IOException;

import standin.ApiServer;

/**
 * The app as the tests and the start run it: the real Application, with the stand-in API server
 * started on a free loopback port and the api_server preference pointing at it before the
 * managers load.
 */
public class TestApp extends Application {
    public static ApiServer server;

    @Override
    public void onCreate() {
        try {
            if (server == null) server = ApiServer.start(0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        getSharedPreferences("tvone", Context.MODE_PRIVATE).edit().putString("api_server", server.url()).commit();
        super.onCreate();
    }
}
