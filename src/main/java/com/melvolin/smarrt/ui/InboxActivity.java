/*
 * Lists stored inbox messages, opens a detail screen for a tapped item and offers a Clear All menu
 * action. refreshList reloads the adapter on every resume and keeps the empty-state text and the
 * Clear All item in step with whether the list is empty. Clearing calls InboxDao.clear() off the
 * main thread after confirmation and posts refreshList back to the main thread to update the
 * views.
 */
package com.melvolin.smarrt.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.b_2;
import com.afollestad.materialdialogs.f_2;
import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.prefs.InboxDao;
import com.melvolin.smarrt.service2.AdManager;
import com.melvolin.smarrt.ui.adapter.InboxAdapter;
import com.melvolin.smarrt.ui.content.ScheduleItem;
import com.melvolin.smarrt.ui.content2.SingleInstanceActivity;

public class InboxActivity extends SingleInstanceActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

	private static String logTag = InboxActivity.class.getSimpleName();
	private ListView listView;
	private InboxAdapter adapter;
	private TextView emptyView;
	private Toolbar toolbar;
	private MenuItem clearMenuItem;
	
	public static Intent createIntent(Context pageContext) {
		final Intent intent = new Intent(pageContext, InboxActivity.class);
		return intent;
	}
	
	// Reloads the inbox and toggles the empty view and the Clear All item
	private void refreshList() {		
		adapter.refresh();
		emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
		// The menu item is null until onCreateOptionsMenu has run. If refreshList runs before
		// that, onCreateOptionsMenu sets the visibility itself.
		if(clearMenuItem!=null)
		clearMenuItem.setVisible(!adapter.isEmpty());
		
	}
	
	@Override
	public void onClick(View view) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inbox);
		listView = (ListView) findViewById(R.id.list_content);
		emptyView = (TextView) findViewById(R.id.no_inbox);
		adapter = new InboxAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle("");
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        // The custom toolbar shows the inbox title text and hides the logo view.
        TextView title = (TextView) toolbar.findViewById(R.id.text_bar);
		title.setText(getString(R.string.inbox_title));
		toolbar.findViewById(R.id.text_bar).setVisibility(View.VISIBLE);
		toolbar.findViewById(R.id.logo_bar).setVisibility(View.GONE);
		Application.getInstance().addObject(this);
		// The banner loads only when the config status for inbox is 1. Any exception from the
		// config or the loading is printed, and the screen still opens.
		try {
			if (AdManager.getInstance().getPersistentBannerConfig().getStatus("inbox") == 1) {
				AdManager.getInstance().loadPersistentBanner(InboxActivity.this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		
		getMenuInflater().inflate(R.menu.options_menu_screen, menu);
		clearMenuItem = menu.findItem(R.id.menu_text); 
		clearMenuItem.setTitle("Clear All");
		
		// Same rule as refreshList: the item is hidden when the adapter is missing or empty.
		clearMenuItem.setVisible(adapter != null && !adapter.isEmpty());
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshList();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The clicked row's item is cast to ScheduleItem and passed to the detail screen.
		startActivity(InboxDetailsActivity.createIntent(InboxActivity.this, 
				(ScheduleItem) listView.getItemAtPosition(position)));
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

        if (id == android.R.id.home) {
			finish();
		}else if(id == R.id.menu_text){
			// Builds a confirmation dialog. The first handler clears the store in the background
			// and then refreshes on the main thread, because refreshList touches views. The second
			// handler has an empty body.
			new f_2.a_2(this)
		       .a ("Info")
		       .b(getString(R.string.delete_inbox_all_confirmation))
		       .c("Yes")
		       .d("No")
		       .a(new f_2.j() {
		           @Override
					public void a(f_2 dialog, b_2 which) {
						Application.getInstance().runInBackground(new Runnable() {
							@Override
							public void run() {
								InboxDao.getInstance().clear();
								Application.getInstance().postToMainThread(new Runnable() {
									@Override
									public void run() {
										refreshList();
									}
								});
							}
						});
					}
				})
				.b(new f_2.j() {
					@Override
					public void a(f_2 dialog, b_2 which) {
		            }
		        })
		        .c();
		}

        // Every item, including unknown ones, is reported as handled, so super is never called.
        return true;
	}

}
