/*
 * Pages ContentListFragment instances, one per tab added with addPage, which appends a title and a
 * tab to two lists that share indices. getItem makes a fragment on first request, passes it the
 * tab under "contents" and caches it by the hash of the title. Callers can read back a page's
 * title, tab or cached fragment by index. Count and page titles come from the title list.
 */
package com.melvolin.smarrt.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.r;

import com.melvolin.smarrt.ui.ContentListFragment;
import com.melvolin.smarrt.ui.content.MultiTab;
import com.melvolin.smarrt.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SectionPagerAdapter extends r {
    private Context context;

    private Map<Integer, ContentListFragment> fragments;
    private List<MultiTab.Tab> marketItems;
    private List<String> titles;

    public SectionPagerAdapter(Context context, FragmentManager fm) {
        super(fm);

        this.context = context;
        titles = new ArrayList<>();
        marketItems = new ArrayList<>();
        fragments = new HashMap<>();
    }

    @Override
    public Fragment getItem(int position) {
        String title = titles.get(position);

        // Looked up by title hash, so pages with equal titles share one fragment.
        ContentListFragment marketFragment = fragments.get(title.hashCode());

        if (marketFragment == null) {
            Bundle extras = new Bundle();
            extras.putSerializable("contents", marketItems.get(position));

            marketFragment = new ContentListFragment();
            marketFragment.setArguments(extras);

            fragments.put(title.hashCode(), marketFragment);
        }
        return marketFragment;
    }

    public void addPage(String title, MultiTab.Tab item) {
        titles.add(title);
        marketItems.add(item);

        notifyDataSetChanged();
    }


    /**
     * The index must be below getCount; it is not bounds-checked here.
     */
    public String getTitle(int index) {
        return titles.get(index);
    }

    public MultiTab.Tab getPageItem(int index) {
        return marketItems.get(index);
    }

    /**
     * Returns null when getItem has not yet made a fragment for that page's title. It also returns
     * null for an index out of range, since the index error is caught and printed.
     */
    public ContentListFragment getFragment(int position) {
        ContentListFragment fragment = null;
        try {
            String title = getTitle(position);

            Logger.debug(SectionPagerAdapter.class.getSimpleName(), "title - " + title);
            fragment = fragments.get(title.hashCode());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
