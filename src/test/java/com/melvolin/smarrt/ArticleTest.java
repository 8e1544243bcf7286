/*
 * Drives the article screen end to end against the test server: openArticle taps the "Five Study
 * Habits" card on home and waits for the body panel to fill, writeComment types into the comment
 * box and taps send, and sent and storedComments check the result in the view and on the server.
 * Comments are stored on the server for content id 201 and build up across tests, so each check
 * looks for its own text rather than a count. The guest tests catch the sign-in the app starts for
 * a result and hand the result back, just as the system would.
 */
package com.melvolin.smarrt;

import static com.melvolin.smarrt.AppDriver.*;
import static com.melvolin.smarrt.PlaySteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melvolin.smarrt.ui.ListMenuActivity;
import com.melvolin.smarrt.ui.MainActivity;
import com.melvolin.smarrt.ui.RichMediaDetailsActivity;
import com.melvolin.smarrt.ui.SignInActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Articles: the body through the markdown renderer, and comments the server stores. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    /**
     * Each call starts a fresh home screen, so it works both for a signed-in user and after the
     * session has been cleared.
     */
    private static RichMediaDetailsActivity openArticle() throws Exception {
        MainActivity main = AppDriver.launch(MainActivity.class);
        tapCard(main, "Five Study Habits");
        RichMediaDetailsActivity article = AppDriver.follow(main, RichMediaDetailsActivity.class);
        ViewGroup body = article.findViewById(R.id.desc_rich_content_panel);
        // The body is rendered after the screen opens, so callers read getChildAt(0) only after
        // the panel holds at least one child.
        AppDriver.waitUntil(() -> body.getChildCount() > 0, 20000);
        return article;
    }

    /**
     * The input field is looked up again after the comment panel opens, because it may not exist
     * before the click.
     */
    private static void writeComment(RichMediaDetailsActivity article, String text) throws Exception {
        article.findViewById(R.id.comment_panel).performClick();
        AppDriver.waitUntil(() -> article.findViewById(R.id.message_ed) != null, 20000);
        ((EditText) article.findViewById(R.id.message_ed)).setText(text);
        article.findViewById(R.id.send_btn).performClick();
        // The condition is already true and no time is allowed, so callers wait on their own
        // conditions (sent, find) for the send to finish.
        AppDriver.waitUntil(() -> true, 0);
    }

    /** The app clears the input once the server has taken the comment. */
    private static boolean sent(RichMediaDetailsActivity article) {
        return ((EditText) article.findViewById(R.id.message_ed)).getText().length() == 0;
    }

    /** The comments the server keeps for the article, as their texts. */
    private static String storedComments() throws Exception {
        // A top-level list query; replies are fetched from the same path with the parent comment's
        // id appended.
        JSONArray list = SignedInUser.post("content-text-comment-list/x", new JSONObject().put("content_text_id", "201"))
                .getJSONObject("results").getJSONArray("list");
        StringBuilder out = new StringBuilder();
        // Each text ends with a newline, so contains("X\n") matches only a comment whose text ends
        // with X and not one that merely starts with it.
        for (int i = 0; i < list.length(); i++) out.append(list.getJSONObject(i).getString("comment_text")).append('\n');
        return out.toString();
    }

    /** A signed-in reader opens the article card, reads the rendered body and comments on it. */
    @Test
    public void readerSeesTheRenderedBodyAndComments() throws Exception {
        // The user signs in before the article opens, so the send goes out with a session and no
        // sign-in screen appears.
        SignedInUser.signIn("rina@example.com", "rina123");
        RichMediaDetailsActivity article = openArticle();
        TextView body = (TextView) ((ViewGroup) article.findViewById(R.id.desc_rich_content_panel)).getChildAt(0);
        String text = body.getText().toString();
        // The markdown heading comes out as plain text on its own line, with no leading "#".
        assertTrue(text, text.startsWith("Five study habits\n"));
        assertTrue(text, text.contains("2. Take short breaks."));
        // Characters 0 to 5 fall inside the heading, so exactly one size span must cover them; a
        // second one would mean nested or doubled heading styling.
        RelativeSizeSpan[] heading = ((Spanned) body.getText()).getSpans(0, 5, RelativeSizeSpan.class);
        assertEquals(1, heading.length);
        assertEquals(1.6f, heading[0].getSizeChange(), 0.001f); // the app's h1 scale

        writeComment(article, "Habit 4 works for me");
        // Both conditions are needed: a cleared input shows that the server accepted the comment,
        // and find shows that the list was updated on screen.
        AppDriver.waitUntil(() -> sent(article) && find(article, "Habit 4 works for me") != null, 20000);
        // The stored list is passed as the failure message so that a miss shows what the server
        // actually holds.
        assertTrue(storedComments(), storedComments().contains("Habit 4 works for me\n"));
    }

    /** The server's inline ad slot (line_position 2) shows between the article's second and third paragraphs. */
    @Test
    public void inlineAdShowsBetweenTheParagraphs() throws Exception {
        MainActivity main = AppDriver.launch(MainActivity.class);
        tapCard(main, "Read and learn");
        // This article is reached through the "Read and learn" list, not the home card used by
        // openArticle.
        ListMenuActivity list = AppDriver.follow(main, ListMenuActivity.class);
        tap(list, "Exam Week Checklist");
        RichMediaDetailsActivity article = AppDriver.follow(list, RichMediaDetailsActivity.class);
        ViewGroup body = article.findViewById(R.id.desc_rich_content_panel);
        AppDriver.waitUntil(() -> texts(body).contains("Ad article-inline"), 20000);
        List<String> texts = texts(body);
        // Three texts means the body was split around the ad: the paragraphs before the slot, the
        // ad itself, then the rest.
        assertEquals(texts.toString(), 3, texts.size());
        assertTrue(texts.toString(), texts.get(0).contains("student card") && texts.get(1).equals("Ad article-inline")
                && texts.get(2).startsWith("Rest"));
    }

    /** A guest's comment waits for the app's sign-in and is then sent for the signed-in reader. */
    @Test
    public void guestCommentIsSentAfterSigningIn() throws Exception {
        Application.getInstance().clearSession(); // a guest, whichever test ran before
        RichMediaDetailsActivity article = openArticle();
        writeComment(article, "Sunday reviews help");
        // As a guest, sending starts the sign-in screen for a result instead of posting; that
        // intent is taken to drive the form.
        Intent signInIntent = shadowOf(article).getNextStartedActivityForResult().intent;
        SignInActivity signIn = SignedInUser.signInWithForm(signInIntent, "budi@example.com", "budi123");
        shadowOf(article).receiveResult(signInIntent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());

        // The author name shows that the comment was posted for the user who signed in afterwards,
        // not as a guest.
        AppDriver.waitUntil(() -> sent(article) && find(article, "Sunday reviews help") != null && find(article, "Budi Santoso") != null, 20000);
        assertTrue(storedComments().contains("Sunday reviews help\n"));
    }

    /** A guest's reply to a comment waits for the app's sign-in and is then stored as a reply to that comment. */
    @Test
    public void guestReplyIsSentAsAReplyAfterSigningIn() throws Exception {
        SignedInUser.signIn("rina@example.com", "rina123");
        // The question is created as rina directly on the server, so a comment from another user
        // is there to reply to.
        long question = SignedInUser.post("content-text-submit-comment-text", SignedInUser.ids().put("content_text_id", "201")
                .put("comment", "Which habit helps most?")).getJSONObject("results").getLong("comment_id");
        Application.getInstance().clearSession(); // the reply comes from a guest
        RichMediaDetailsActivity article = openArticle();
        article.findViewById(R.id.comment_panel).performClick();
        AppDriver.waitUntil(() -> find(article, "Which habit helps most?") != null, 20000);
        View row = find(article, "Which habit helps most?");
        while (row.findViewById(R.id.iv_reply) == null) row = (View) row.getParent();
        row.findViewById(R.id.iv_reply).performClick();
        writeComment(article, "Short breaks");
        Intent signInIntent = shadowOf(article).getNextStartedActivityForResult().intent;
        SignInActivity signIn = SignedInUser.signInWithForm(signInIntent, "budi@example.com", "budi123");
        shadowOf(article).receiveResult(signInIntent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());

        AppDriver.waitUntil(() -> sent(article), 20000);
        // The question's id in the path asks for that comment's replies.
        JSONArray replies = SignedInUser.post("content-text-comment-list/x/" + question, new JSONObject().put("content_text_id", "201"))
                .getJSONObject("results").getJSONArray("list");
        assertEquals(1, replies.length());
        assertEquals("Short breaks", replies.getJSONObject(0).getString("comment_text"));
        // The reply must be absent from the top-level list, which shows it was stored only as a
        // reply.
        assertFalse(storedComments().contains("Short breaks\n"));
    }
}
