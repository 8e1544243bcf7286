/*
 * Keeps the pages of a tabbed pager and their titles in two parallel lists that addFragment fills
 * in step, so the page at index n is shown under the title at index n.
 */
package com.melvolin.smarrt.ui.adapter;

import java.util.ArrayList;

public class TabPagerAdapter extends android.support.v4.app.r {
    private final ArrayList<android.support.v4.app.i> fragments = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>();

    public TabPagerAdapter(android.support.v4.app.FragmentManager fm) {
        super(fm);
    }

    @Override
    public android.support.v4.app.i a(int position) {
        return fragments.get(position);
    }

    public void addFragment(android.support.v4.app.i fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (titles != null) {
            return titles.get(position);
        } else {
            return super.getPageTitle(position);
        }
    }
}
