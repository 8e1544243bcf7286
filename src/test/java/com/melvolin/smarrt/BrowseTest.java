package com.melvolin.smarrt;

import static com.melvolin.smarrt.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.melvolin.smarrt.service2.ActivityNavigator;
import com.melvolin.smarrt.ui.CategoryMixActivity;
import com.melvolin.smarrt.ui.ListMenuActivity;
import com.melvolin.smarrt.ui.MainActivity;
import com.melvolin.smarrt.ui.MultiTabActivity;
import com.melvolin.smarrt.ui.QuizDetailsActivity;
import com.melvolin.smarrt.ui.RichMediaDetailsActivity;
import com.melvolin.smarrt.ui.VODActivity;
import com.melvolin.smarrt.ui.VODDetailsActivity;
import com.melvolin.smarrt.ui.WebviewActivity;
import com.melvolin.smarrt.ui.content2.ContentRequest;
import com.melvolin.smarrt.ui.content2.ContentType;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Browsing and the list-menu screen: from the drawer and the home cards to the tab screen, the
 * content mix, the category video list and the article list, and on to the item a user taps.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the signed-in case runs last: the stored account outlives a method
public class BrowseTest {

    /** Opens the drawer, taps the entry and opens the screen it starts. */
    private static <T extends Activity> T fromDrawer(MainActivity home, String entry, Class<T> screen) throws Exception {
        tap(openDrawer(home), entry);
        return open(home, screen);
    }

    private static <T extends Activity> T open(Activity from, Class<T> screen) throws Exception {
        Intent next = started(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Drawer "Activities" opens the content mix with its title and cards; a quiz card opens the quiz. */
    @Test
    @Config(qualifiers = "h1600dp") // the whole drawer on screen
    public void activitiesMixShowsItsCardsAndOpensAQuiz() throws Exception {
        MainActivity home = AppDriver.launch(MainActivity.class);
        CategoryMixActivity mix = fromDrawer(home, "Activities", CategoryMixActivity.class);
        waitFor(mix, "Favourite Subject");
        assertTrue(shows(mix, "Activities"));
        assertTrue(shows(mix, "Send Your Video"));

        tap(mix, "Quick Maths");
        Intent quiz = started(mix);
        assertEquals(QuizDetailsActivity.class.getName(), quiz.getComponent().getClassName());
    }

    /** The home "Articles" card opens the list-menu screen with the articles; an article opens its page. */
    @Test
    public void articlesCardOpensTheListAndAnArticle() throws Exception {
        MainActivity home = AppDriver.launch(MainActivity.class);
        scrollFeedTo(home, "Read and learn");
        tap(home, "Read and learn");
        ListMenuActivity list = open(home, ListMenuActivity.class);
        waitFor(list, "Exam Week Checklist");
        assertTrue(shows(list, "Articles"));

        tap(list, "Five Study Habits");
        Intent article = started(list);
        assertEquals(RichMediaDetailsActivity.class.getName(), article.getComponent().getClassName());
    }

    /** The home "Lessons" category card opens its video list; search there keeps to that category. */
    @Test
    public void categoryCardOpensItsVideosAndSearchesWithinThem() throws Exception {
        MainActivity home = AppDriver.launch(MainActivity.class);
        scrollFeedTo(home, "Lessons");
        tap(home, "Lessons");
        VODActivity videos = open(home, VODActivity.class);
        waitFor(videos, "Plants and Light");
        assertTrue(shows(videos, "Lessons"));
        assertTrue(shows(videos, "Fractions Made Easy"));
        assertFalse(shows(videos, "Morning News"));

        // "News" matches only videos of another category, so within Lessons nothing is found
        openSearch(videos).setQuery("News", true);
        AppDriver.waitUntil(() -> videos.findViewById(R.id.no_video).isShown(), 20000);
        assertFalse(shows(videos, "Morning News"));
    }

    /** Drawer "Videos" opens the tab screen: each tab lists its category; search in a tab filters it; a video opens the player. */
    @Test
    @Config(qualifiers = "h1600dp") // the whole drawer on screen
    public void videosTabsListTheirCategoryAndSearchWithinIt() throws Exception {
        MainActivity home = AppDriver.launch(MainActivity.class);
        MultiTabActivity tabs = fromDrawer(home, "Videos", MultiTabActivity.class);
        waitFor(tabs, "Lessons");
        tap(tabs, "Lessons");
        waitFor(tabs, "Fractions Made Easy");
        tap(tabs, "News");
        waitFor(tabs, "Evening News");
        assertTrue(shows(tabs, "Morning News"));

        // a user reads the list before searching: by then its load-more footer has come and gone (1 s)
        long settled = System.currentTimeMillis() + 1500;
        AppDriver.waitUntil(() -> System.currentTimeMillis() > settled, 5000);
        openSearch(tabs).setQuery("Even", true);
        // the list settles once the search results are laid out: only the match is left
        AppDriver.waitUntil(() -> !shows(tabs, "Morning News") && shows(tabs, "Evening News"), 20000);

        tap(tabs, "Evening News");
        Intent player = started(tabs);
        assertEquals(VODDetailsActivity.class.getName(), player.getComponent().getClassName());
    }

    /** Signed in, a page on the API's own host opens with the user's name and session added; in the browser only over https. */
    @Test
    @Config(qualifiers = "h1600dp") // the whole drawer on screen
    public void zSignedInAboutPageCarriesTheSession() throws Exception {
        String session = SignedInUser.signIn("budi@example.com", "budi123").getString("session_id");
        MainActivity home = AppDriver.launch(MainActivity.class);
        tap(openDrawer(home), "About");
        Intent page = started(home);
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(TestApp.server.url() + "/page/about?username=budi@example.com&session_id=" + session,
                page.getStringExtra("bar.url"));

        // a page on the same host for the browser gets the session only over https
        String host = Uri.parse(TestApp.server.url()).getEncodedAuthority();
        ActivityNavigator.getInstance().startMenuItem("Site", new ContentRequest(ContentType.open_browser, host + "/page/about", 1, true), home);
        assertEquals("http://" + host + "/page/about", started(home).getDataString());
        ActivityNavigator.getInstance().startMenuItem("Site", new ContentRequest(ContentType.open_browser, "https://" + host + "/page/about", 1, true), home);
        assertEquals("https://" + host + "/page/about?username=budi@example.com&session_id=" + session, started(home).getDataString());
    }
}
