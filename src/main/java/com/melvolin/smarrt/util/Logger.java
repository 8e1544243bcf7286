/*
 * Wraps android.util.Log behind a static threshold. Each method logs only when logLevel reaches
 * its own value, from 1 for errors up to 5 for verbose, so the default 6 lets all through.
 */
package com.melvolin.smarrt.util;

import android.util.Log;

public class Logger {

	// Higher values let more verbose messages through.
	private static int logLevel = 6;

	/** To make only errors to appear in the logs. */
	public static void restrictToErrors() {
		logLevel = 1;
	}

	public static void verbose(String tag, String msg) {
		if (logLevel >= 5) {
			Log.v(tag, msg);
		}
	}

	public static void debug(String tag, String msg) {
		if (logLevel >= 4) {
			int chunkSize = 500;
			// Long messages go out in 500-character pieces: 1200 characters log as 0-499, 500-999
			// and 1000-1199.
			for (int i = 0; i <= msg.length() / chunkSize; i++) {
				int max = chunkSize * (i + 1);
				if (max >= msg.length()) {
					Log.d(tag, msg.substring(chunkSize * i, msg.length()));
				} else {
					Log.d(tag, msg.substring(chunkSize * i, max));
				}
			}
		}
	}

	public static void info(String tag, String msg) {
		if (logLevel >= 3) {
			Log.i(tag, msg);
		}
	}

	public static void warn(String tag, String msg) {
		if (logLevel >= 2) {
			Log.w(tag, msg);
		}
	}

	public static void error(String tag, String msg) {
		if (logLevel >= 1) {
			Log.e(tag, msg);
		}
	}

}
