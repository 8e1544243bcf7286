/*
 * Shows a two-tab history screen, EARNED and USED, each backed by its own fragment in a swipeable
 * pager. onCreate must call bindViews first, because the toolbar and tab setup use the views it
 * finds. createPagerAdapter must run before setupTabs, which fills the adapter and attaches it to
 * the pager before linking the tab strip.
 */
package com.melvolin.smarrt.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.ui.adapter.TabPagerAdapter;
import com.melvolin.smarrt.ui.comment.HistoryFragment;
import com.melvolin.smarrt.ui.comment.HistoryFragment2;
import com.melvolin.smarrt.ui.content2.SingleInstanceActivity;

public class HistoryActivity extends SingleInstanceActivity {

	private Toolbar toolbar;
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private TabPagerAdapter pagerAdapter;

	// Creates the pager adapter
	private void createPagerAdapter() {
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
	}

	// Binds the toolbar, tabs and pager views
	private void bindViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		tabLayout = (TabLayout) findViewById(R.id.tabs);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
	}

	private void setupTabs() {
		pagerAdapter.addFragment(new HistoryFragment(), "EARNED");
		pagerAdapter.addFragment(new HistoryFragment2(), "USED");
		// The adapter is set on the pager before setupWithViewPager, so the tab strip is built
		// from an adapter that already holds both fragments.
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setupWithViewPager(viewPager);
	}

	private void setupToolbar() {
		toolbar.setTitle("History");
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
		// Title and icon are set on the Toolbar before it becomes the support action bar. The null
		// check skips the up-button setup if no action bar was installed.
		setSupportActionBar(toolbar);
		Application.getInstance().addObject(this);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);

		bindViews();
		createPagerAdapter();
		setupToolbar();
		setupTabs();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}
	
}
