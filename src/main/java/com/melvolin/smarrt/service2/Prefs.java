/*
 * Wraps one private SharedPreferences file named "tvone" behind static getters and setters. The
 * file is opened by the constructor, which the static initializer runs once, and the instance
 * registers itself as a change listener whose callback does nothing. Writes use commit, so each
 * put finishes on the calling thread before returning.
 */
package com.melvolin.smarrt.service2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;

import com.melvolin.smarrt.Application;

public class Prefs implements OnSharedPreferenceChangeListener {
	private final String prefsName = "tvone";
	/**
	 * Static and set by the constructor; it holds null when opening the file throws.
	 */
	private static SharedPreferences preferences;
	private static final Prefs instance;

	static {
		instance = new Prefs();
	}

	private Prefs() {
		try {
			preferences = Application.getInstance().getApplicationContext()
							.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		} catch (Exception e) {
			preferences = null;
		}
		getPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	public static Prefs getInstance() {
		return instance;
	}

	public static String getString(String key, String defValue) {
		// Static access works without getInstance, though it still depends on the static block
		// having run.
		return getPreferences().getString(key, defValue);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}



	public static SharedPreferences getPreferences() {
		return preferences;
	}

	public static void putString(String key, String value) {
		Editor editor = getPreferences().edit();
		editor.putString(key, value);
		// commit writes synchronously, so a put is visible to the next get straight away.
		editor.commit();
	}
	public static void putBoolean(String key, boolean value) {
		Editor editor = getPreferences().edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Receives every change to the file but takes no action.
	 */
	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
	}

}
