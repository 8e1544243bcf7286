package com.melvolin.smarrt.ui.content2;

import android.content.Intent;

/**
 * Base of screens that can play the radio stream of AudioService. At most one screen owns the
 * radio; other content pauses it, and an incoming call reaches the screen through onIncomingCall.
 */
public class BaseRadioActivity extends BaseStackActivity {

    /**
     * The screen whose radio player is set up, or null.
     */
    private static BaseRadioActivity radioActivity;

    protected void setRadioActivity() {
        radioActivity = this;
    }

    /**
     * Pauses the stream another screen is playing. It goes through the pause broadcast that
     * AudioService listens for, as its notification's pause button does.
     */
    protected void pauseRadioActivity() {
        if (radioActivity != null && radioActivity != this) {
            sendBroadcast(new Intent("com.melvolin.smarrt.service.pause").setPackage(getPackageName()));
        }
    }

    protected void resetRadioActivity() {
        if (radioActivity == this) {
            radioActivity = null;
        }
    }

    /**
     * Called when a phone call comes in; screens with a player override it to pause.
     */
    public void onIncomingCall() {
    }

    @Override
    protected void onDestroy() {
        resetRadioActivity();
        super.onDestroy();
    }
}
