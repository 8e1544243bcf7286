// Stand-in for Google Analytics' CampaignTrackingReceiver under its shrunk name (not served): logs the referrer only.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class a_2 extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("GoogleAnalytics", "campaign referrer " + intent.getStringExtra("referrer"));
    }
}
