/*
 * Robolectric tests that drive the settings screen row by row and follow the activities each row
 * starts: the web view for terms and privacy, the intro, the feedback mail and the video upload
 * checkbox stored in Prefs. Other tests open an article built from the server's menu feed to check
 * the full-screen image and the share chooser, whose links get the target package and the user's
 * nickname. Every test starts the app first; rows are tapped by finding the preference's position
 * in the list adapter, so each tap also runs the list's item click handling. Served pages are read
 * back from the test server by removing the api_production base from a URL.
 */
package com.melvolin.smarrt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.melvolin.smarrt.service2.Prefs;
import com.melvolin.smarrt.ui.ContactUsActivity;
import com.melvolin.smarrt.ui.DeepLinkActivity;
import com.melvolin.smarrt.ui.FullscreenImageActivity;
import com.melvolin.smarrt.ui.IntroActivity;
import com.melvolin.smarrt.ui.RichMediaDetailsActivity;
import com.melvolin.smarrt.ui.SettingsActivity;
import com.melvolin.smarrt.ui.WebviewActivity;
import com.melvolin.smarrt.ui.content.ContentItem2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

/** Settings, feedback, the web page, the full-screen image, sharing and the remote config defaults. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndPagesTest {

    private final Application app = Application.getInstance();

    @Before
    public void start() throws Exception {
        SignedInUser.startApp();
    }

    /** Taps the settings row of the preference with this key, as the user does. */
    private static void tapRow(SettingsActivity settings, String key) {
        Preference preference = settings.findPreference(key);
        ListView list = settings.getListView();
        // Adapter items are the Preference objects themselves, so an identity check finds the row;
        // the click goes through the list as a user's tap would.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        // A key with no visible row fails here instead of being skipped.
        throw new AssertionError("no row for " + key);
    }

    @Test
    public void termsOpenInTheWebViewWhoseNonWebLinksGoToDeepLinks() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tapRow(settings, "term_of_use");
        Intent terms = AppDriver.started(settings);
        assertEquals(WebviewActivity.class.getName(), SignedInUser.component(terms));

        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, terms).setup().get();
        WebView view = web.findViewById(R.id.adsWebview);
        String termUrl = app.getString(R.string.term_url);
        assertEquals(termUrl, shadowOf(view).getLastLoadedUrl());
        assertTrue(served(termUrl).contains("<h1>Terms</h1>"));
        assertTrue(AppDriver.texts(web.findViewById(R.id.toolbar)).contains(app.getString(R.string.term_title)));

        // a web link stays in the view, an app link goes to the deep link screen
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, TestApp.server.url() + "/page/about"));
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tvone://launcher"));
        Intent deepLink = shadowOf(web).getNextStartedActivity();
        assertEquals(DeepLinkActivity.class.getName(), SignedInUser.component(deepLink));
        assertEquals("tvone://launcher", deepLink.getStringExtra("uri"));

        // pull to refresh reloads the page the screen was opened with
        view.loadUrl(TestApp.server.url() + "/page/about");
        SwipeRefreshLayout swipe = web.findViewById(R.id.swipe_container);
        // The refresh listener is private to SwipeRefreshLayout, so it is read by reflection and
        // called the way a pull would call it.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh(); // the pull's callback
        // The refresh loads the terms address again, not the page loaded last.
        assertEquals(termUrl, shadowOf(view).getLastLoadedUrl());
    }

    /** The page the stand-in server serves at the path of an address the app names on api_production. */
    private static String served(String url) throws Exception {
        String base = Application.getInstance().getString(R.string.api_production);
        // Only addresses under the base can be mapped; anything else fails the test here.
        assertTrue(url, url.startsWith(base + "/"));
        // Cutting the base off leaves the path: base + "/x" becomes "/x", which is fetched from
        // the server and decoded as UTF-8.
        return new String(SignedInUser.get(url.substring(base.length())), StandardCharsets.UTF_8);
    }

    @Test
    public void privacyPolicyOpensAPageTheServerServes() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tapRow(settings, "privacy_policy");
        assertTrue(served(AppDriver.started(settings).getStringExtra("bar.url")).contains("<h1>Privacy Policy</h1>"));
    }

    @Test
    public void webViewWithoutAnAddressCloses() throws Exception {
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class,
                WebviewActivity.createIntent(app, "Nothing", null)).setup().get();
        // A null address makes the screen finish as soon as it is set up.
        assertTrue(web.isFinishing());
    }

    @Test
    public void videoUploadCheckboxIsStoredWhereUploadsReadIt() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBoxPreference box = (CheckBoxPreference) settings.findPreference("video_upload");
        boolean before = box.isChecked();
        // The checkbox starts in the state Prefs holds, using false when the key is missing.
        assertEquals(Prefs.getBoolean("video_upload", false), before); // what FileUploadService acts on
        tapRow(settings, "video_upload");
        assertEquals(!before, box.isChecked());
        assertTrue(Prefs.getPreferences().contains("video_upload"));
        // Passing the old value as the default would make this fail if the key were missing, so
        // the new value must really be stored.
        assertEquals(!before, Prefs.getBoolean("video_upload", before));
        tapRow(settings, "video_upload");
        // The second tap restores the value; the opposite default again makes sure it was read
        // from storage.
        assertEquals(before, Prefs.getBoolean("video_upload", !before));
    }

    @Test
    public void twoTapsOnTheVersionOpenTheIntro() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        android.view.View version = settings.getListView().findViewById(R.id.build_version);
        assertEquals("Version 1.2.3", ((android.widget.TextView) version).getText().toString());
        version.performClick();
        // One tap starts nothing; only the second opens the intro.
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
        version.performClick();
        assertEquals(IntroActivity.class.getName(), SignedInUser.component(shadowOf(settings).getNextStartedActivity()));
    }

    @Test
    public void introPrevAfterNextOnTheLastPageGoesBackAPage() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, IntroActivity.createIntent(app)).setup().get();
        ViewPager pager = intro.findViewById(R.id.intro_view_pager);
        // From page 0 the first two taps reach index 2; the third leaves the pager there.
        for (int i = 0; i < 3; i++) intro.findViewById(R.id.btnIntroNext).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(AppDriver.shows(intro, "Done"));
        // Going back from the last page hides "Done" again.
        intro.findViewById(R.id.btnIntroPrev).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertFalse(AppDriver.shows(intro, "Done"));
    }

    @Test
    public void feedbackMailGoesToTheConfiguredRecipientWithTheAccount() throws Exception {
        SignedInUser.signIn("budi@example.com", "budi123");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tapRow(settings, "feedback");
        // The contact screen is built from the intent the feedback row started.
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class, AppDriver.started(settings)).setup().get();
        ((EditText) contact.findViewById(R.id.message_ed)).setText("The quiz timer is too short");
        contact.findViewById(R.id.submit_btn).performClick();

        Intent mail = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@app.example", mail.getDataString());
        assertEquals("Bimbel SMARRT Support", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The mail body starts with the typed message and a newline, followed by the account's
        // user name, id and app version.
        assertTrue(text, text.startsWith("The quiz timer is too short\n"));
        assertTrue(text, text.contains("Username: budi@example.com\nUser ID: 1002\nApp Version: 1.2.3/10203\n"));
    }

    private RichMediaDetailsActivity openArticle(String title) throws Exception {
        // The feed comes from the menu path for the white_label_id resource, under results.list.
        JSONArray feed = new JSONObject(new String(SignedInUser.get("/v11/sdk/menu/" + app.getString(R.string.white_label_id)),
                StandardCharsets.UTF_8)).getJSONObject("results").getJSONArray("list");
        for (int i = 0; i < feed.length(); i++) {
            JSONObject card = feed.getJSONObject(i);
            // Both the title and the "rich_media" type must match; a card with the same title and
            // another type is skipped.
            if (title.equals(card.optString("title")) && "rich_media".equals(card.optString("type_item"))) {
                // a tap on the feed card opens the article as ActivityNavigator.openItem does
                Intent open = RichMediaDetailsActivity.createIntent(app, ContentItem2.fromJson(card));
                return Robolectric.buildActivity(RichMediaDetailsActivity.class, open).setup().get();
            }
        }
        // Fails when the feed holds no such article.
        throw new AssertionError("no article " + title);
    }

    @Test
    public void articleImageOpensFullScreenWithItsTitle() throws Exception {
        RichMediaDetailsActivity article = openArticle("Five Study Habits");
        article.findViewById(R.id.image_iv).performClick();
        Intent full = AppDriver.started(article);
        assertTrue(full.getStringExtra("image_url").startsWith(TestApp.server.url() + "/img/"));
        FullscreenImageActivity image = Robolectric.buildActivity(FullscreenImageActivity.class, full).setup().get();
        assertTrue(AppDriver.texts(image.getWindow().getDecorView()).contains("Five Study Habits"));
    }

    private static ResolveInfo shareApp(String pkg) {
        // A share target for the package, with an ACTION_SEND filter and an activity name made
        // from the package.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Share";
        info.filter = new IntentFilter(Intent.ACTION_SEND);
        return info;
    }

    @Test
    public void shareAddsTheTargetAppAndTheUsersNicknameToTheLink() throws Exception {
        SignedInUser.signIn("rina@example.com", "rina123");
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Both targets answer the plain-text send intent, so the article's share sees two apps.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, shareApp("org.example.chat"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, shareApp("org.example.mail"));

        RichMediaDetailsActivity article = openArticle("Five Study Habits");
        article.findViewById(R.id.share_panel).performClick();
        // The chooser is started through the application context, so it is read from the app's
        // shadow.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Parcelable[] others = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        // The first app's intent is the chooser's main intent and the second app's is the only
        // extra one, so two apps give one extra.
        assertEquals(1, others.length);
        String text = first.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Five Study Habits " + TestApp.server.url()));
        // Each link names its own package as utm_source and ends with the signed-in user's
        // nickname.
        assertTrue(text, text.endsWith("utm_source=org.example.chat&utm_medium=android&rina"));
        assertTrue(((Intent) others[0]).getStringExtra(Intent.EXTRA_TEXT).endsWith("utm_source=org.example.mail&utm_medium=android&rina"));
    }

    @Test
    public void shareWithoutAnyShareAppSaysSo() throws Exception {
        RichMediaDetailsActivity article = openArticle("Five Study Habits");
        article.findViewById(R.id.share_panel).performClick();
        // With no app registered for the send intent, a toast is shown instead of a chooser.
        assertEquals("No share apps found", ShadowToast.getTextOfLatestToast());
        assertNotNull(article);
    }
}
