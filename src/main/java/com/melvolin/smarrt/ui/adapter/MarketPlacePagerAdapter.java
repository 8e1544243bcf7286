/*
 * Builds one MarketPlaceFragment page for each tab added with addPage, on top of the base class r.
 * Titles and tabs are kept in two lists that share indices. getItem makes each fragment on first
 * request, handing it its tab under the key "contents", and caches it by the hash of the page
 * title. The page count and the page titles come from the title list.
 */
package com.melvolin.smarrt.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.r;

import com.melvolin.smarrt.ui.comment.MarketPlaceFragment;
import com.melvolin.smarrt.ui.content.MultiTab;
import com.melvolin.smarrt.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketPlacePagerAdapter extends r {
    private Context context;

    private Map<Integer, MarketPlaceFragment> fragments;
    private List<MultiTab.Tab> marketItems;
    private List<String> titles;

    public MarketPlacePagerAdapter(Context context, FragmentManager fm) {
        super(fm);

        this.context = context;
        titles = new ArrayList<>();
        marketItems = new ArrayList<>();
        fragments = new HashMap<>();
    }

    @Override
    public Fragment getItem(int position) {
        String title = titles.get(position);

        // Pages whose titles are equal share one hash key, and so one cached fragment.
        MarketPlaceFragment marketFragment = fragments.get(title.hashCode());

        if (marketFragment == null) {
            Bundle extras = new Bundle();
            extras.putSerializable("contents", marketItems.get(position));

            marketFragment = new MarketPlaceFragment();
            marketFragment.setArguments(extras);

            fragments.put(title.hashCode(), marketFragment);
        }

        return marketFragment;
    }

    /**
     * Only the two lists are emptied. The fragment cache stays, so a title added again later gets
     * back the fragment made for it before.
     */
    public void clearPages() {
        try {
            titles.clear();
            marketItems.clear();
        } catch (Exception e) {
            Logger.error("MarketPlacePagerAdapter", e.getMessage());
        }
    }

    public void addPage(String title, MultiTab.Tab item) {
        // Both lists grow together, so an index names the same page in each.
        titles.add(title);
        marketItems.add(item);

        notifyDataSetChanged();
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
