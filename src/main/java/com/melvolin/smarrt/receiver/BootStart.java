/*
 * Accepts any broadcast and ignores it, since both the constructor and onReceive have empty
 * bodies.
 */
package com.melvolin.smarrt.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootStart extends BroadcastReceiver {

    public BootStart() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
