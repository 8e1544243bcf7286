/*
 * Opens the two link screens the way the system delivers a link, as an ACTION_VIEW intent carrying
 * the URI, and checks what each one starts, shows or stores. open builds and sets up the activity
 * in one step. dialogMessage and pressOk read and dismiss the AlertDialog the app raises for
 * refused or failed links. The login and broadcast tests check account values stored by the app
 * through SignedInUser, so session state carries over between tests unless a test clears it.
 */
package com.melvolin.smarrt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.melvolin.smarrt.ui.DeepLinkActivity;
import com.melvolin.smarrt.ui.DeepLinkHTTPActivity;
import com.melvolin.smarrt.ui.MainActivity;
import com.melvolin.smarrt.ui.QuizDetailsActivity;
import com.melvolin.smarrt.ui.ReferralActivity;
import com.melvolin.smarrt.ui.SignInActivity;
import com.melvolin.smarrt.ui.VODActivity;
import com.melvolin.smarrt.ui.VODDetailsActivity;
import com.melvolin.smarrt.ui.VotingActivity;
import com.melvolin.smarrt.ui.WebviewActivity;
import com.melvolin.smarrt.ui.content.Deeplink;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** App links (tvone://) and web links (http/https), opened as the system opens a VIEW link. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * Runs before every test, so each link is handled by an app that has already been started.
     */
    @Before
    public void start() throws Exception {
        SignedInUser.startApp();
    }

    /**
     * setup() runs the activity through create, start and resume, so by the time this returns the
     * link has been handled and its next screen started.
     */
    private static <T extends Activity> T open(Class<T> activity, String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        return Robolectric.buildActivity(activity, view).setup().get();
    }

    private static String dialogMessage() throws Exception {
        // The dialog may appear after an asynchronous server reply, so it is waited for rather
        // than read at once.
        AlertDialog dialog = AppDriver.waitForDialog(AlertDialog.class);
        return shadowOf(dialog).getMessage().toString();
    }

    private static void pressOk() {
        // Takes the most recently shown dialog, which is the one dialogMessage has just waited
        // for.
        AppDriver.ok((AlertDialog) ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void openMenuLinkOpensTheMenuTheServerNames() throws Exception {
        // Only the menu's key is in the link; which screen "votings" maps to comes from the
        // server's menu.
        DeepLinkActivity link = open(DeepLinkActivity.class, "tvone://openmenu/votings");
        VotingActivity voting = AppDriver.follow(link, VotingActivity.class);
        // Once the link screen has passed the user on, it closes itself.
        assertTrue(link.isFinishing());
        AppDriver.waitUntil(() -> AppDriver.texts(voting.getWindow().getDecorView()).contains("Favourite Subject"), 20000);
    }

    @Test
    public void openMenuLinkToAVideoListShowsTheListWithTheServersTitle() throws Exception {
        VODActivity list = AppDriver.follow(open(DeepLinkActivity.class, "tvone://openmenu/lessons"), VODActivity.class);
        AppDriver.waitFor(list, "Plants and Light");
        // The title bar shows the menu's title from the server, not the key from the link.
        assertEquals("Lessons", AppDriver.text(list, R.id.text_bar));
    }

    @Test
    public void openMenuLinkToADeeplinkMenuOpensTheOtherApp() throws Exception {
        DeepLinkActivity link = open(DeepLinkActivity.class, "tvone://openmenu/dictionary");
        // A menu entry of the deeplink kind goes through a second link screen, which opens the
        // other app's URI.
        DeepLinkActivity external = AppDriver.follow(link, DeepLinkActivity.class);
        Intent other = AppDriver.started(external);
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("dictionary://open", other.getDataString());
    }

    @Test
    public void broadcastLinkSignedInSendsTheSessionOnlyToItsOwnApp() throws Exception {
        String session = SignedInUser.signIn("rina@example.com", "rina123").getString("session_id");
        // Only the android block carries values; the icon and store fields are empty strings so
        // the link is parsed without them.
        JSONObject link = new JSONObject().put("android", new JSONObject().put("app_deeplink_uri", "tvone-bc://live")
                .put("app_package_name", "org.example.broadcast").put("app_image_icon", "").put("googleplay_app_url", "")
                .put("googleplay_deeplink_uri", ""));
        // The remaining keys are present but empty, so fromJson has each field it reads.
        for (String key : new String[] {"title", "description", "image_small", "image_medium", "image_large", "deeplink_id",
                "deeplink_name", "helper_deeplink_url"}) link.put(key, "");
        Intent push = DeepLinkActivity.createDeepLinkIntent(Application.getInstance(), "1", Deeplink.fromJson(link));
        Intent other = AppDriver.started(Robolectric.buildActivity(DeepLinkActivity.class, push).setup().get());
        // The username and session are appended as path segments to the other app's URI, and the
        // package restricts the intent to that app.
        assertEquals("tvone-bc://live/rina@example.com/" + session, other.getDataString());
        assertEquals("org.example.broadcast", other.getPackage());
        Application.getInstance().clearSession(); // the other links start as a guest
    }

    @Test
    public void openMenuLinkToAVideoMenuPlaysThatVideo() throws Exception {
        DeepLinkActivity link = open(DeepLinkActivity.class, "tvone://openmenu/live-studio");
        // A video menu skips the list and goes straight to the player.
        VODDetailsActivity player = VideoSteps.open(AppDriver.started(link));
        assertEquals("Live Studio", AppDriver.text(player, R.id.title_tx));
        assertEquals(View.VISIBLE, player.findViewById(R.id.manifest_player_panel).getVisibility());
        // The loading indicator hiding shows that the player has started.
        AppDriver.waitUntil(() -> !VideoSteps.shown(player, R.id.loading_player), 10000); // the player is ready and plays
    }

    @Test
    public void loginLinkSignsInWithItsSessionAndThenOpensReferralDirectly() throws Exception {
        // Logs in directly on the server to obtain a live session, which the link then hands to
        // the app.
        JSONObject session = SignedInUser.post("login",
                new JSONObject().put("username", "rina@example.com").put("password", "rina123")).getJSONObject("results");
        DeepLinkActivity link = open(DeepLinkActivity.class, "tvone://login/rina@example.com/" + session.getString("session_id"));
        assertEquals(MainActivity.class.getName(), SignedInUser.component(AppDriver.started(link)));
        // Account state "2" and user id "1001" are the values the app stores for this signed-in
        // test account.
        assertEquals("2", SignedInUser.stored(R.string.account_state_prop));
        assertEquals("1001", SignedInUser.stored(R.string.account_user_id_prop));
        assertEquals("Rina Wulandari", SignedInUser.stored(R.string.account_name_prop));
        assertEquals(session.getString("session_id"), SignedInUser.stored(R.string.account_session_id_prop));

        // Now that the user is signed in, the referral link opens its page with no sign-in prompt
        // (compare the guest case below).
        DeepLinkActivity referral = open(DeepLinkActivity.class, "tvone://referral");
        assertEquals(ReferralActivity.class.getName(), SignedInUser.component(AppDriver.started(referral)));
    }

    @Test
    public void loginLinkWithAnEndedSessionShowsTheServerMessageAndCloses() throws Exception {
        // The server refuses this session and its message is shown unchanged.
        DeepLinkActivity link = open(DeepLinkActivity.class, "tvone://login/rina@example.com/ended-session");
        assertEquals("Your session has ended, please sign in again", dialogMessage());
        pressOk();
        assertTrue(link.isFinishing());
        // A refused link leaves no session stored.
        assertNull(SignedInUser.stored(R.string.account_session_id_prop));
    }

    @Test
    public void referralLinkAsGuestAsksToSignInFirst() throws Exception {
        DeepLinkActivity link = open(DeepLinkActivity.class, "tvone://referral");
        assertEquals("To open invite friend page, please login first", dialogMessage());
        pressOk();
        Intent signIn = AppDriver.started(link);
        assertEquals(SignInActivity.class.getName(), SignedInUser.component(signIn));
        // backing out of the sign-in closes the link screen
        shadowOf(link).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        // Without a successful sign-in, the link screen closes instead of opening the referral
        // page.
        assertTrue(link.isFinishing());
    }

    @Test
    public void launcherLinkOpensHomeAndAnUnknownLinkShowsTheErrorView() throws Exception {
        DeepLinkActivity launcher = open(DeepLinkActivity.class, "tvone://launcher");
        assertEquals(MainActivity.class.getName(), SignedInUser.component(AppDriver.started(launcher)));

        DeepLinkActivity unknown = open(DeepLinkActivity.class, "tvone://nowhere");
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.error_view).getVisibility());
        // An unknown link keeps the screen open on its error view instead of closing.
        assertTrue(!unknown.isFinishing());
    }

    @Test
    public void quizWebLinkOpensTheQuizQuestion() throws Exception {
        // The quiz id and question id are path segments; the slug between them is not needed to
        // reach question 301.
        DeepLinkHTTPActivity link = open(DeepLinkHTTPActivity.class, "https://app.example/id/quiz/20/quick-maths/301");
        QuizDetailsActivity quiz = AppDriver.follow(link, QuizDetailsActivity.class);
        AppDriver.waitUntil(() -> AppDriver.texts(quiz.getWindow().getDecorView()).contains("2 + 3 = ?"), 20000);
    }

    @Test
    public void otherWebLinksOpenInTheWebViewAndBrokenOnesShowTheError() throws Exception {
        String page = "https://app.example/about/team";
        DeepLinkHTTPActivity link = open(DeepLinkHTTPActivity.class, page);
        Intent web = AppDriver.started(link);
        assertEquals(WebviewActivity.class.getName(), SignedInUser.component(web));
        // The web view gets the link unchanged as its URL extra.
        assertEquals(page, web.getStringExtra("bar.url"));

        // This path has the pattern of an app link, but the app cannot open it, so the screen
        // shows its error view and message.
        DeepLinkHTTPActivity broken = open(DeepLinkHTTPActivity.class, "https://app.example/video/5");
        assertEquals(View.VISIBLE, broken.findViewById(R.id.error_view).getVisibility());
        assertTrue(AppDriver.texts(broken.findViewById(R.id.error_view)).contains("URL ini tidak dapat dibuka pada aplikasi Media Hub"));
    }
}
