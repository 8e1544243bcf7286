/*
 * Stores the referrer extra of an incoming broadcast as a global user property. It then hands the
 * same context and intent to a receiver instance that is created anew on each call.
 */
package com.melvolin.smarrt.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.util.Logger;

public class CampaignReceiver extends BroadcastReceiver {
    private final String TAG = CampaignReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception, whether from storage or from the onward receiver, is printed and
        // swallowed, so onReceive always returns normally.
        try {
            String refferer = intent.getStringExtra("referrer");
            Logger.debug(TAG, "referer -- "+refferer);
            // A missing extra leaves any stored value untouched, but the intent is still passed on
            // below.
            if(refferer != null){
                PropertyDao.getInstance().setValue(PropertyDao.GLOBAL_USER,
                    Application.getInstance().getString(R.string.referer_campaign), refferer);
            }

            // Teruskan intent ke receiver dari Google Analytics SDK
            com.google.android.gms.analytics.a_2 receiver = new com.google.android.gms.analytics.a_2();
            receiver.onReceive(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
