package com.melvolin.smarrt.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvolin.smarrt.Application;

public class IncomingCall extends BroadcastReceiver {
    public IncomingCall() {

    }

    /**
     * Every delivered broadcast is passed on as an incoming call, whatever its action or extras.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Application.getInstance().notifyIncomingCall();
    }
}
