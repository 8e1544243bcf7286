package com.melvolin.smarrt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.ViewGroup;

import com.facebook.ads.AdError;
import com.melvolin.smarrt.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen's persistent banner and start-up interstitial through the ad stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @After
    public void networksWorkAgain() {
        AdError.failLoads = false;
    }

    private static String shownInterstitials() {
        return SignedInUser.stored(R.string.interstitial_display_count);
    }

    @Test
    public void homeShowsTheServersBannerAtTheBottomAndTheStartupInterstitial() throws Exception {
        MainActivity main = AppDriver.launch(MainActivity.class);
        ViewGroup bottom = main.findViewById(R.id.persistent_ad_bottom);
        AppDriver.waitUntil(() -> AppDriver.texts(bottom).contains("Ad persistent-banner"), 20000);
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.persistent_ad_top)).getChildCount());

        // the facebook interstitial shows a few seconds after start and is counted for the frequency cap
        AppDriver.waitUntil(() -> "1".equals(shownInterstitials()), 20000);
        assertNotNull(SignedInUser.stored(R.string.last_interstitial_display));
    }

    @Test
    public void aFailedInterstitialFallsBackToTheSecondaryPartner() throws Exception {
        AdError.failLoads = true; // the facebook network has no ad
        assertNull(shownInterstitials());
        AppDriver.launch(MainActivity.class);
        // the admob interstitial the server names as secondary is shown instead
        AppDriver.waitUntil(() -> "1".equals(shownInterstitials()), 20000);
    }
}
