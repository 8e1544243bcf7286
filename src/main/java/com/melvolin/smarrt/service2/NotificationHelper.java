/*
 * Hands out notification ids from a rising counter, cancels notifications through the system
 * NotificationManager and, on initialize, runs a Play services call on a background thread. Its
 * single instance is created in the static block and registered with Application.
 */
package com.melvolin.smarrt.service2;

import android.app.NotificationManager;
import android.content.Context;

import com.melvolin.smarrt.Application;
import com.melvolin.smarrt.network.ApiLifecycle;

public class NotificationHelper implements ApiLifecycle {
	private static final String TAG = "l";
	private static final NotificationHelper instance;

	/**
	 * Starts at 1000 on every process start, so the first nextId returns 1001.
	 */
	private int counter = 1000;

	static {
		instance = new NotificationHelper();
		Application.getInstance().addObject(instance);
	}

	public static NotificationHelper getInstance() {
		return instance;
	}
	public void cancel(int notificationId) {
		try {
			NotificationManager notificationManager = (NotificationManager) Application.getInstance().getSystemService(
					Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(notificationId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initialize() {
		Application.getInstance().runInBackground(new Runnable() {
			@Override
			public void run() {
				com.google.android.gms.common.g.a().a(Application.getInstance().getApplicationContext());
			}
		});
	}

	public int nextId() {
		return ++counter;
	}

}
