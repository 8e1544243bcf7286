package com.melvolin.smarrt;

import static com.melvolin.smarrt.AppDriver.*;
import static com.melvolin.smarrt.SignedInUser.*;
import static com.melvolin.smarrt.VideoSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.melvolin.smarrt.service.AudioService;
import com.melvolin.smarrt.ui.VODDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/** Radio: an audio/ogg item plays through AudioService, with a media notification whose Stop closes the player. */
@RunWith(RobolectricTestRunner.class)
public class VideoRadioTest {

    private static Notification radioNotification() {
        NotificationManager nm = (NotificationManager) Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(5555);
    }

    @Test
    public void aRadioItemPlaysThroughTheAudioServiceAndItsNotificationStopsIt() throws Exception {
        startAppAsGuest();
        // the system side of bindService: the service the player binds is created and hands over its binder
        Application app = Application.getInstance();
        Intent bind = AudioService.getStartIntent(app);
        ServiceController<AudioService> system = Robolectric.buildService(AudioService.class, bind).create();
        AudioService service = system.get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, AudioService.class), service.onBind(bind));

        VODDetailsActivity player = openVideo(6);
        AppDriver.waitUntil(() -> radioNotification() != null && "Pause".contentEquals(radioNotification().actions[0].title), 10000);
        Notification playing = radioNotification();
        assertEquals("Campus Radio", playing.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Stop", playing.actions[1].title.toString());
        assertTrue(service.isPlaying());
        // the page the player shows the radio in ships with the app and has what the player calls
        String page = new String(player.getAssets().open("radio_2.html").readAllBytes(), "UTF-8");
        for (String call : new String[] {"getContentUrl()", "playing()", "paused()", "stoped()"}) assertTrue(call, page.contains(call));

        // the same stream asked to play while paused goes on at once, with no new buffering
        service.handleAction(AudioService.ACTION_PAUSE);
        service.play("Campus Radio", TestApp.server.url() + "/media/radio.ogg");
        assertEquals("Playing", radioNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        playing.actions[1].actionIntent.send();
        AppDriver.waitUntil(player::isFinishing, 10000);
        assertEquals(null, radioNotification());

        // once the system destroys the service, its notification buttons reach nothing
        system.destroy();
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(receiver.getIntentFilter().hasAction("com.melvolin.smarrt.service.stop"));
        }
    }
}
