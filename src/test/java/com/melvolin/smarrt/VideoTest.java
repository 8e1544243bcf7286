/*
 * Robolectric tests that drive the video player end to end: each gets a VODDetailsActivity from a
 * home feed tap, from VideoSteps.openVideo or from its own activity controller, then waits on
 * views and texts with AppDriver.waitUntil before it asserts. Every test but the first starts as a
 * guest, and signs in first when the step needs an account. Where the effect lives on the server,
 * such as a like, a removed favourite or earned points, the test reads it back with post or points
 * after checking the screen. Time is polled with timeouts or moved on with the main looper's
 * idleFor, never waited out in real time.
 */
package com.melvolin.smarrt;

import static com.melvolin.smarrt.AppDriver.*;
import static com.melvolin.smarrt.SignedInUser.*;
import static com.melvolin.smarrt.VideoSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.dailymotion.sdk.player.DMWebVideoView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.melvolin.smarrt.ui.MainActivity;
import com.melvolin.smarrt.ui.SignInActivity;
import com.melvolin.smarrt.ui.VODDetailsActivity;
import com.melvolin.smarrt.ui.VODFavoriteActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The video player: opening a video, liking it, watch-to-earn points, the library, its video ads. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Test
    public void aVideoTappedOnTheHomeFeedOpensInThePlayerWithItsDetails() throws Exception {
        // No startAppAsGuest here: the home feed is launched directly, and the wait allows up to
        // 20000 ms for its carousel item to be rendered.
        MainActivity main = AppDriver.launch(MainActivity.class);
        AppDriver.waitUntil(() -> find(main, "Live Studio") != null, 20000);
        tap(find(main, "Live Studio")); // a touch: the home carousel reacts to touches, not to clicks
        VODDetailsActivity player = AppDriver.follow(main, VODDetailsActivity.class);
        AppDriver.waitUntil(() -> shown(player, R.id.title_tx), 20000);
        assertEquals("Live Studio", text(player, R.id.title_tx));
        // an HLS stream plays in the manifest (ExoPlayer) player, not the Dailymotion one
        playsAboveTheDetails(player, R.id.manifest_player_view);
        // Only one of the two player views is used per item, so the Dailymotion view must be GONE
        // while the manifest view plays.
        assertEquals(View.GONE, player.findViewById(R.id.dm_player).getVisibility());
        // a live stream shows no views count
        assertTrue(!shown(player, R.id.views_total_tx));
        // No toast at all has been shown, so the item loaded without an error message.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDetailsTabExpandsTheDescriptionAndTheRelatedTabShowsTheRelatedContent() throws Exception {
        startAppAsGuest();
        VODDetailsActivity player = openVideo(1);
        // Another video's title appearing in content_main shows the related content has arrived,
        // which must happen before the related badge count is read.
        AppDriver.waitUntil(() -> find(player.findViewById(R.id.content_main), "Evening News") != null, 20000);
        assertEquals("Morning News", text(player, R.id.title_tx));
        assertEquals("2", text(player, R.id.related_badge_tx));
        // The description stays hidden until the title panel is touched.
        assertTrue(!shown(player, R.id.desc_tx));

        tap(player.findViewById(R.id.title_panel));
        AppDriver.waitUntil(() -> find(player.findViewById(R.id.content_main), "The morning bulletin") != null, 5000);

        // The related panel swaps content_main to the related list, where a title not shown on the
        // details tab appears.
        tap(player.findViewById(R.id.related_panel));
        AppDriver.waitUntil(() -> find(player.findViewById(R.id.content_main), "Quick Maths") != null, 10000);
    }

    @Test
    public void aLikedVideoIsStoredAsAFavouriteAndRemovingItFromTheLibraryUnlikesIt() throws Exception {
        startAppAsGuest();
        // Signing in before opening the video makes the like go to this account, whose favourites
        // are read back below.
        signIn("rina@example.com", "rina123");
        VODDetailsActivity player = openVideo(2);
        playsAboveTheDetails(player, R.id.manifest_player_view); // an mp4 file plays in ExoPlayer
        assertEquals("0", text(player, R.id.likes_count_tx));
        tap(player.findViewById(R.id.likes_panel));
        // The count moves from 0 to 1 only after the like request is answered, so the wait covers
        // that round trip.
        AppDriver.waitUntil(() -> text(player, R.id.likes_count_tx).equals("1"), 10000);
        // Reading the favourites from the server checks where the like is stored, not only the
        // number on screen.
        assertEquals("Evening News", post("my-favorite-video", ids()).getJSONObject("results").getJSONArray("list")
                .getJSONObject(0).getString("title"));

        VODFavoriteActivity library = Robolectric.buildActivity(VODFavoriteActivity.class).setup().get();
        AppDriver.waitUntil(() -> find(library.getWindow().getDecorView(), "Evening News") != null, 10000);
        assertEquals("Library (1)", text(library, R.id.text_bar));
        Spinner menu = (Spinner) library.findViewById(R.id.menu_item_spinner);
        // Selecting entry 1 of the row's menu removes the item, and the wait is for it to leave
        // the list.
        menu.setSelection(1);
        AppDriver.waitUntil(() -> find(library.getWindow().getDecorView(), "Evening News") == null, 10000);
        JSONObject favourites = post("my-favorite-video", ids());
        // With no favourite left, the server answers with an error object, whose code this
        // assertion pins, rather than an empty list.
        assertEquals(2001, favourites.getJSONObject("error").getInt("code"));
    }

    @Test
    public void aGuestWhoTapsLikeSignsInFirstAndTheLikeIsThenSent() throws Exception {
        startAppAsGuest();
        VODDetailsActivity player = openVideo(4);
        tap(player.findViewById(R.id.likes_panel));
        // A guest's like starts SignInActivity for a result and leaves the count at 0 until the
        // result returns.
        ShadowActivity.IntentForResult signIn = startedForResult(player);
        assertEquals(SignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        assertEquals("0", text(player, R.id.likes_count_tx));

        signIn("login-by-facebook", new JSONObject().put("oauth_token", "fb-token-sari"), "2");
        // Handing RESULT_OK back to the player after the sign-in lets it send the like it held, so
        // the count reaches 1.
        shadowOf(player).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        AppDriver.waitUntil(() -> text(player, R.id.likes_count_tx).equals("1"), 10000);
        assertEquals("Plants and Light", post("my-favorite-video", ids()).getJSONObject("results").getJSONArray("list")
                .getJSONObject(0).getString("title"));
    }

    @Test
    public void aLikeTappedWhileTheDetailsAreLoadingDoesNotBlockTheNextLike() throws Exception {
        startAppAsGuest();
        signIn("budi@example.com", "budi123");
        VODDetailsActivity player;
        // Holding the server's monitor keeps it from answering, so setup, the cancel and the first
        // tap all happen before any details exist.
        synchronized (TestApp.server) { // a slow network: the server answers once the block ends
            player = Robolectric.buildActivity(VODDetailsActivity.class, videoIntent(3)).setup().get();
            ShadowDialog.getLatestDialog().cancel(); // backs out of the loading spinner
            tap(player.findViewById(R.id.likes_panel));
        }
        AppDriver.waitUntil(() -> shown(player, R.id.title_tx), 20000);
        // The second tap must still reach the server and count once, so the first tap neither
        // counts nor leaves the like panel stuck.
        tap(player.findViewById(R.id.likes_panel));
        AppDriver.waitUntil(() -> text(player, R.id.likes_count_tx).equals("1"), 10000);
    }

    @Test
    public void aStreamPausesWhileThePlayerIsInTheBackgroundAndPlaysOnReturn() throws Exception {
        startAppAsGuest();
        // The controller is kept so the test can drive the lifecycle itself: pause and stop to go
        // to the background, restart and resume to come back.
        ActivityController<VODDetailsActivity> screen = Robolectric.buildActivity(VODDetailsActivity.class, videoIntent(5)).setup();
        VODDetailsActivity player = screen.get();
        // The stream is read only once its view shows and the loading indicator is gone, when it
        // is expected to play.
        AppDriver.waitUntil(() -> shown(player, R.id.manifest_player_view) && !shown(player, R.id.loading_player), 20000);
        assertTrue(streamPlays(player));
        screen.pause().stop();
        assertFalse(streamPlays(player));
        screen.restart().resume();
        assertTrue(streamPlays(player));
    }

    /** The play-when-ready of the stream player (the ExoPlayer stand-in) the player view holds. */
    private static boolean streamPlays(VODDetailsActivity player) throws Exception {
        // getDeclaredField finds the private field and setAccessible lets it be read from outside
        // the view class.
        Field held = SimpleExoPlayerView.class.getDeclaredField("player");
        held.setAccessible(true);
        return ((com.google.android.exoplayer2.af) held.get(player.findViewById(R.id.manifest_player_view))).e();
    }

    @Test
    public void anEmptyLibrarySaysSoAndCloses() throws Exception {
        startAppAsGuest();
        // A new account signed in this way has no favourites, so the library opens empty.
        signIn("login-by-google", new JSONObject().put("oauth_token", "google-token-andi"), "3");
        VODFavoriteActivity library = Robolectric.buildActivity(VODFavoriteActivity.class).setup().get();
        android.app.AlertDialog dialog = waitForDialog(android.app.AlertDialog.class);
        assertTrue(find(dialog.getWindow().getDecorView(), "Your library is empty: like a video to keep it here") != null);
        // Tapping OK on the dialog is what finishes the library screen.
        tap(dialog.getWindow().getDecorView(), "OK");
        assertTrue(library.isFinishing());
    }

    @Test
    public void watchingPastTheEarnTimeAddsThePointsOnTheServer() throws Exception {
        startAppAsGuest();
        signIn("budi@example.com", "budi123");
        VODDetailsActivity player = openVideo(1);
        playsAboveTheDetails(player, R.id.dm_player); // a Dailymotion video plays in the Dailymotion player
        // Moving the main looper's clock on by 31 seconds runs the watch timer's scheduled work
        // without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        AppDriver.waitUntil(() -> find(player.getWindow().getDecorView(), "Watch video rewards, total point 10") != null, 10000);
        // The server's point total is checked as well, so the shown message alone does not pass
        // the test.
        assertEquals(50, points());
    }

    @Test
    public void aVideoAdWithoutADelayPlaysWhenTheVideoEnds() throws Exception {
        com.google.firebase.d.a_2.a().setValueForTest("max_preroll_per_delay", "-1"); // video ads always allowed
        startAppAsGuest();
        VODDetailsActivity player = openVideo(1);
        // Three seconds pass without the ad, so the postroll is not started by a timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(shows(player, "Video ad video-postroll"));

        ((DMWebVideoView) player.findViewById(R.id.dm_player)).playToEnd();
        waitFor(player, "Video ad video-postroll");
        assertTrue(shown(player, R.id.ad_video_panel));
    }
}
