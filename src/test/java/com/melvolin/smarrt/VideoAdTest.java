package com.melvolin.smarrt;

import static com.melvolin.smarrt.AppDriver.*;
import static com.melvolin.smarrt.SignedInUser.*;
import static com.melvolin.smarrt.VideoSteps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.ui.VODDetailsActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The player's interstitial (as the video screen uses it): shown when the user leaves the video. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {

    @After
    public void networksLoadAgain() {
        com.facebook.ads.AdError.failLoads = false;
        com.google.android.gms.ads.AdRequest.failLoads = false;
    }

    private static String interstitialsShown() {
        return PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER,
                Application.getInstance().getString(R.string.interstitial_display_count), "0");
    }

    /** Opens a video, lets its interstitial load (3 s after the details, 3 s more for a fallback) and leaves with back. */
    private static void watchAndLeave(int video) throws Exception {
        VODDetailsActivity player = openVideo(video);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        player.onBackPressed();
        assertEquals(true, player.isFinishing());
    }

    @Test
    public void aFailedInterstitialFallsBackToTheSecondPartnerAndOnlyOneIsShownPerDelay() throws Exception {
        startAppAsGuest();
        // both partners fail: nothing is shown or counted
        com.facebook.ads.AdError.failLoads = true;
        com.google.android.gms.ads.AdRequest.failLoads = true;
        watchAndLeave(2);
        assertEquals("0", interstitialsShown());

        // the primary (facebook) fails: the secondary (admob) is loaded and shown on leaving
        com.google.android.gms.ads.AdRequest.failLoads = false;
        watchAndLeave(3);
        assertEquals("1", interstitialsShown());

        // max_interstitial_per_delay 1 in delay_interstitial_display 300 s: the next video shows none
        com.facebook.ads.AdError.failLoads = false;
        watchAndLeave(4);
        assertEquals("1", interstitialsShown());
    }
}
