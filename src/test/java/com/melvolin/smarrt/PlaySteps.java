package com.melvolin.smarrt;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;

/** Home steps of the quiz, voting and article tests (finding, tapping, dialogs: AppDriver; sign-in: SignedInUser). */
class PlaySteps {

    /** Scrolls the home feed until a card shows the text, then taps it. */
    static void tapCard(Activity main, String text) throws Exception {
        AppDriver.scrollFeedTo(main, text);
        AppDriver.tap(main, text);
    }

    /**
     * Hands a tap on the drawer entry the server's hamburger menu added to the drawer's menu, as the drawer does
     * (no screen tall enough to lay out the whole drawer is needed, unlike tapping the entry's view).
     */
    static void openDrawerEntry(Activity main, String title) throws Exception {
        NavigationView nav = main.findViewById(R.id.nav_view);
        final MenuItem[] entry = new MenuItem[1];
        AppDriver.waitUntil(() -> {
            for (int i = 0; i < nav.getMenu().size(); i++) {
                MenuItem item = nav.getMenu().getItem(i);
                if (item.isVisible() && title.equals(String.valueOf(item.getTitle()))) entry[0] = item;
            }
            return entry[0] != null;
        }, 20000);
        ((MenuBuilder) nav.getMenu()).performItemAction(entry[0], 0);
        AppDriver.waitUntil(() -> true, 0);
    }
}
