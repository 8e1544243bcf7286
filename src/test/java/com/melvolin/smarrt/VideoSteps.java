package com.melvolin.smarrt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.melvolin.smarrt.ui.VODDetailsActivity;
import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.ui.content2.ContentType;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Steps the video tests share: open a video, touch its panels (start and sign-in: SignedInUser). */
class VideoSteps {

    /** Opens the player as a menu, deep link or push does: by the video's detail endpoint. */
    static VODDetailsActivity openVideo(int itemId) throws Exception {
        return open(videoIntent(itemId));
    }

    /** The intent a menu, deep link or push opens the player with: the video's detail endpoint, loaded by the player. */
    static Intent videoIntent(int itemId) {
        ContentRequest endpoint = new ContentRequest(ContentType.video_streaming,
                TestApp.server.url() + "/v11/sdk/video-detail/1/" + itemId, 2, true);
        return VODDetailsActivity.createEndpointIntent(Application.getInstance(), endpoint);
    }

    static VODDetailsActivity open(Intent intent) throws Exception {
        VODDetailsActivity player = Robolectric.buildActivity(VODDetailsActivity.class, intent).setup().get();
        AppDriver.waitUntil(() -> AppDriver.texts(player.findViewById(R.id.content_main)).size() > 0
                && shown(player, R.id.title_tx), 20000);
        return player;
    }

    static boolean shown(Activity activity, int id) {
        View v = activity.findViewById(id);
        return v != null && v.isShown();
    }

    /** The player view is on screen, and the details (content_main) start below it. */
    static void playsAboveTheDetails(Activity player, int id) {
        View view = player.findViewById(id), details = player.findViewById(R.id.content_main);
        int[] at = new int[2], below = new int[2];
        view.getLocationInWindow(at);
        details.getLocationInWindow(below);
        if (!view.isShown() || view.getHeight() == 0 || below[1] < at[1] + view.getHeight()) {
            throw new AssertionError("the player is not on screen above the details");
        }
    }

    /** Touches the view as a finger would: a touch down and up at its centre, through the window. */
    static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        View window = v.getRootView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.idle();
    }

    /** The activity the given one started for a result, and its request code. */
    static ShadowActivity.IntentForResult startedForResult(Activity from) throws Exception {
        final ShadowActivity.IntentForResult[] r = new ShadowActivity.IntentForResult[1];
        AppDriver.waitUntil(() -> (r[0] = shadowOf(from).getNextStartedActivityForResult()) != null, 10000);
        return r[0];
    }
}
