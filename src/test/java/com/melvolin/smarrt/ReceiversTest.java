/*
 * Robolectric tests that send system broadcasts through the application context and check what the
 * app's receivers do with them: storing the install referrer, passing network availability on to
 * ResponseListener listeners, and asking ActionListener listeners to pause on an incoming call.
 * Every broadcast goes through one helper, which runs the main looper until it is idle so
 * receivers have finished before the assertions run.
 */
package com.melvolin.smarrt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.melvolin.smarrt.network.ActionListener;
import com.melvolin.smarrt.network.ResponseListener;
import com.melvolin.smarrt.service2.Availability;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** The manifest's receivers, reached by the broadcasts the system sends. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final Application app = Application.getInstance();

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Receivers run on the main looper; idling it delivers the broadcast before the method
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installReferrerIsKeptForLaterSignIns() {
        broadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=school&utm_campaign=exam"));
        assertEquals("utm_source=school&utm_campaign=exam", SignedInUser.stored(R.string.referer_campaign));
        // a referrer broadcast without a referrer keeps the stored one
        broadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
        assertEquals("utm_source=school&utm_campaign=exam", SignedInUser.stored(R.string.referer_campaign));
    }

    /**
     * Three broadcasts give only two events: one without the network info extra produces no event.
     */
    @Test
    public void connectivityChangesReachTheUploadListeners() {
        final List<Availability> seen = new ArrayList<>();
        app.addListener(ResponseListener.class, seen::add); // as FileUploadService listens
        // Wi-Fi info in the DISCONNECTED state; the next one is the same network in the CONNECTED
        // state.
        NetworkInfo lost = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        NetworkInfo back = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);

        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, lost));
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // no network info: dropped
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, back));

        // Order matters: unavailable from the first broadcast, then available from the third.
        assertEquals(List.of(Availability.unavailable, Availability.available), seen);
    }

    @Test
    public void incomingCallAsksTheOpenPlayerToPause() {
        // A one-element array, so the lambda can change the count.
        final int[] pauses = {0};
        app.addListener(ActionListener.class, () -> pauses[0]++); // as VODDetailsActivity listens
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        assertEquals(1, pauses[0]);
    }
}
