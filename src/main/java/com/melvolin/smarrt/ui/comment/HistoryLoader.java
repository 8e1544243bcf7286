/*
 * Requests the signed-in user's earned history and turns the reply into Transaction objects for a
 * HistoryView. loadEarnedHistory hands a task to Application.runInBackground. That task builds the
 * success and error callbacks and a form of username, user_id and session_id read from
 * PropertyDao, each defaulting to an empty string. It then posts the form to ApiManager's
 * earningUrl under the tag earned_history, with the success callback wrapped in a
 * SessionErrorListener built from the activity.
 */
package com.melvolin.smarrt.ui.comment;

import android.app.Activity;
import android.content.Context;

import com.a.a.n;
import com.a.a.s;
import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.R;
import com.melvolin.smarrt.network.SessionErrorListener;
import com.melvolin.smarrt.prefs.PropertyDao;
import com.melvolin.smarrt.service2.ApiManager;
import com.melvolin.smarrt.ui.content.Transaction;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryLoader {
	private Activity activity;
	private HistoryView listener;
	private Context context;
    public HistoryLoader(HistoryView listener, Activity activity){
		// Resource strings come from the application context; the activity is used only to build
		// the SessionErrorListener.
		this.context = Application.getInstance().getApplicationContext();
		this.activity = activity;
		this.listener = listener;
	}

	public void loadEarnedHistory(){
		Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
				n.b_2 successListener = new n.b_2<JSONObject>() {
					@Override
					public void a(JSONObject response) {
						try{
							// A status other than ok (compared ignoring case) and any exception
							// during parsing both report the connection_error string.
							if (response.getString("status").equalsIgnoreCase("ok")){
								JSONArray jsonArray = response.getJSONObject("results").getJSONArray("list");
								ArrayList<Transaction> transactions = new ArrayList<Transaction>();
								int length = jsonArray.length();
								// An empty list returns without calling the listener, so the view
								// receives neither items nor an error.
								if (length == 0){
									return;
								}
								for (int i = 0; i<length; i++){
									JSONObject jsonObject = jsonArray.getJSONObject(i);
									transactions.add(Transaction.parse(jsonObject));
								}
								listener.showHistory(transactions);
							}else{
								listener.showError(context.getString(R.string.connection_error));
							}
						}catch (Exception e){
							e.printStackTrace();
							listener.showError(context.getString(R.string.connection_error));
						}
					}
				};

				n.a_2 errorListener = new n.a_2() {
					@Override
					public void a(s error) {
						listener.showError(context.getString(R.string.connection_error));
					}
				};

				com.google.a.b.n map = com.google.a.b.n.i()
						.b("username", PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, context.getString(R.string.account_username_prop), ""))
						.b("user_id", PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, context.getString(R.string.account_user_id_prop), ""))
						.b("session_id", PropertyDao.getInstance().getValueOrDefault(PropertyDao.GLOBAL_USER, context.getString(R.string.account_session_id_prop), ""))
						.b();
				ApiManager.getInstance().postForm("earned_history", ApiManager.getInstance().earningUrl, new SessionErrorListener(activity, successListener), errorListener, map);
			}
		});
	}
}
