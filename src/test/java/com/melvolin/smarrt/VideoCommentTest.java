/*
 * Drives the comment tab of the video screen as a guest and as a signed-in user. The results are
 * checked on screen and in the server's stored comment list. commentTab opens a video and waits
 * for the message field. storedComments asks the server directly, and each test reads the list for
 * the video it used.
 */
package com.melvolin.smarrt;

import static com.melvolin.smarrt.AppDriver.*;
import static com.melvolin.smarrt.SignedInUser.*;
import static com.melvolin.smarrt.VideoSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.melvolin.smarrt.ui.SignInActivity;
import com.melvolin.smarrt.ui.VODDetailsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Comments under a video: ui/CommentFragment and adapter/CommentAdapter in the player's comment tab. */
@RunWith(RobolectricTestRunner.class)
public class VideoCommentTest {

    private static VODDetailsActivity commentTab(int video) throws Exception {
        VODDetailsActivity player = openVideo(video);
        // The message field appears only after the comment panel is tapped, hence the wait.
        tap(player.findViewById(R.id.comment_panel));
        AppDriver.waitUntil(() -> shown(player, R.id.message_ed), 10000);
        return player;
    }

    private static JSONArray storedComments(int video) throws Exception {
        // The session ids are sent together with the video id as a string, and the comments are
        // read from results.list.
        return post("video-comment-list/1", ids().put("video_id", String.valueOf(video))).getJSONObject("results").getJSONArray("list");
    }

    @Test
    public void aPostedCommentIsStoredByTheServerAndListedUnderTheVideo() throws Exception {
        startAppAsGuest();
        signIn("rina@example.com", "rina123");
        VODDetailsActivity player = commentTab(3);
        ((EditText) player.findViewById(R.id.message_ed)).setText("Fractions finally make sense");
        tap(player.findViewById(R.id.send_btn));
        AppDriver.waitUntil(() -> find(player.findViewById(R.id.content_main), "Fractions finally make sense") != null, 10000);
        // A successful post raises the count to 1 and empties the input.
        assertEquals("1", text(player, R.id.comments_count_tx));
        assertEquals("", text(player, R.id.message_ed));
        // The server stores the text together with the signed-in account's full name.
        JSONObject stored = storedComments(3).getJSONObject(0);
        assertEquals("Fractions finally make sense", stored.getString("comment_text"));
        assertEquals("Rina Wulandari", stored.getString("user_fullname"));
    }

    @Test
    public void aGuestsCommentWaitsForSignInAndIsThenPosted() throws Exception {
        startAppAsGuest();
        VODDetailsActivity player = commentTab(2);
        ((EditText) player.findViewById(R.id.message_ed)).setText("Good bulletin");
        tap(player.findViewById(R.id.send_btn));
        // For a guest, Send starts sign-in for a result instead of posting, and the typed text
        // stays in the field.
        ShadowActivity.IntentForResult signIn = startedForResult(player);
        assertEquals(SignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        assertEquals("Good bulletin", text(player, R.id.message_ed));

        signIn("budi@example.com", "budi123");
        // RESULT_OK with no data resumes the held comment, which is then posted and the field
        // cleared.
        shadowOf(player).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        AppDriver.waitUntil(() -> find(player.findViewById(R.id.content_main), "Good bulletin") != null
                && text(player, R.id.message_ed).isEmpty(), 10000);
        assertEquals("Good bulletin", storedComments(2).getJSONObject(0).getString("comment_text"));
    }

    @Test
    public void anEmptyCommentIsNotSentAndAsksForText() throws Exception {
        startAppAsGuest();
        signIn("rina@example.com", "rina123");
        VODDetailsActivity player = commentTab(4);
        // Sending with an empty field opens a dialog asking for text instead of posting.
        tap(player.findViewById(R.id.send_btn));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertTrue(find(dialog.getWindow().getDecorView(), player.getString(R.string.enter_message_comment_alert)) != null);
        dialog.dismiss();
        // typed blanks only: the send button hides
        ((EditText) player.findViewById(R.id.message_ed)).setText("  \n ");
        // Whitespace-only text hides the send button, and nothing reaches the server for this
        // video.
        assertEquals(View.GONE, player.findViewById(R.id.send_btn).getVisibility());
        assertEquals(0, storedComments(4).length());
    }
}
