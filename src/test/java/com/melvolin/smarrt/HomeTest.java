package com.melvolin.smarrt;

import static com.melvolin.smarrt.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;

import android.view.View;

import com.melvolin.smarrt.ui.ListMenuActivity;
import com.melvolin.smarrt.ui.MainActivity;

import java.util.List;
import java.util.function.IntPredicate;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The home shell (drawer menu from the server, header), the home feed with paging, and video search. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the signed-in case runs last: the stored account outlives a method
public class HomeTest {

    /** A guest's drawer holds the server's menu; a sub-menu entry opens its screen under its own title. */
    @Test
    @Config(qualifiers = "h1600dp")
    public void guestDrawerShowsTheServerMenuAndOpensAnEntry() throws Exception {
        MainActivity home = AppDriver.launch(MainActivity.class);
        NavigationView drawer = openDrawer(home);
        AppDriver.waitUntil(() -> find(drawer, "Votings") != null, 20000);
        List<String> texts = AppDriver.texts(drawer);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Videos", "Quizzes", "Votings", "More", "Articles", "Activities", "About")));
        assertTrue(texts.contains("Sign in"));
        assertFalse(texts.contains("Profile"));
        assertEquals(View.GONE, drawer.getHeaderView(0).findViewById(R.id.points_panel).getVisibility());

        tap(drawer, "Articles");
        Intent next = started(home);
        assertEquals(ListMenuActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Articles", next.getStringExtra("list.title"));
    }

    /** Signed in, the feed still comes (posted with the session), the header shows the name and the server's points, which are stored; Sign in is gone. */
    @Test
    public void signedInHeaderShowsNameAndPoints() throws Exception {
        SignedInUser.signIn("rina@example.com", "rina123");
        MainActivity home = AppDriver.launch(MainActivity.class);
        NavigationView drawer = openDrawer(home);
        AppDriver.waitUntil(() -> find(drawer, "500") != null, 20000);
        List<String> texts = AppDriver.texts(drawer);
        assertTrue(texts.toString(), texts.contains("RINA WULANDARI"));
        assertFalse(texts.contains("Sign in"));
        assertEquals("500", SignedInUser.stored(R.string.account_point_prop));
        waitFor(home, "Quick Maths");
    }

    /**
     * The feed's first page comes from the server; scrolling to its end appends the next page. At the last page's end
     * the first page is reloaded in place of the list, and paging starts over.
     */
    @Test
    public void feedPagesInTheNextPageAtTheEnd() throws Exception {
        MainActivity home = AppDriver.launch(MainActivity.class);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.home_list_content);
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() >= 5, 20000);
        scrollToEndUntil(list, n -> n == 10);
        list.scrollToPosition(9);
        waitFor(home, "Send Your Video");
        scrollToEndUntil(list, n -> n < 10);
        scrollToEndUntil(list, n -> n == 10);
    }

    private static void scrollToEndUntil(RecyclerView list, IntPredicate count) throws Exception {
        AppDriver.waitUntil(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return count.test(list.getAdapter().getItemCount());
        }, 20000);
    }

    /** Search from the toolbar lists the matching videos; a search with no match shows the empty view. */
    @Test
    public void searchListsMatchingVideosOrTheEmptyView() throws Exception {
        MainActivity home = AppDriver.launch(MainActivity.class);
        waitFor(home, "Quick Maths");
        SearchView search = openSearch(home);
        search.setQuery("news", true);
        waitFor(home, "Evening News");
        assertFalse(shows(home, "Quick Maths"));

        search.setQuery("volcanoes", true);
        View empty = searchView(home).findViewById(R.id.no_video);
        AppDriver.waitUntil(() -> empty.isShown(), 20000);
        assertFalse(shows(home, "Evening News"));
    }

    private static View searchView(MainActivity home) {
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.melvolin.smarrt.ui.comment.SearchFragment) return f.getView();
        }
        throw new AssertionError("no search screen");
    }
}
