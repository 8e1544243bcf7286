/*
 * Shows one image full screen, with a title, under a toolbar whose home item goes back.
 * createIntent packs the URL and title as extras. onCreate copies them into static fields, and
 * onResume loads the image and sets the title from those fields on every resume.
 */
package com.melvolin.smarrt.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvolin.smarrt.R;
import com.melvolin.smarrt.ui.content2.SingleInstanceActivity;
import com.melvolin.smarrt.ui.widget.ImageLoader;

public class FullscreenImageActivity extends SingleInstanceActivity {
	private Toolbar toolbar;
	private ImageView imageView;
	private TextView titleView;
	/**
	 * Static, so all instances share these values, and an instance started without extras shows
	 * the values from the last one that had them.
	 */
	private static String imageUrl;
	private static String title;

	public static Intent createIntent(final Activity parentPage, final String imageUrl, final String titleVal) {
		final Intent intent = new Intent(parentPage, FullscreenImageActivity.class);
		intent.putExtra("image_url", imageUrl);
		intent.putExtra("title", titleVal);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_fullscreen);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.md_nav_back);
		setSupportActionBar(toolbar);

		imageView = (ImageView) findViewById(R.id.image_iv);
		titleView = (TextView) findViewById(R.id.title_tx);

		if (getIntent().getExtras() != null) {
			imageUrl = getIntent().getExtras().getString("image_url");
			title = getIntent().getExtras().getString("title");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume, so the image is loaded again whenever the screen returns to the
		// foreground.
		ImageLoader.load(FullscreenImageActivity.this, imageUrl, imageView);
		titleView.setText(title);
	}
}
