package com.lanrevan.storage;

import android.util.Log;

/**
 * Logs under the "LanreVan" tag. Debug lines are written only after the server switches them on.
 */
public class Logger {
	private static final String TAG = "LanreVan";
	private static boolean debug = false;

	public static void enableDebug() {
		debug = true;
	}

	public static void disableDebug() {
		debug = false;
	}

	public static void debug(String message) {
		if (debug) {
			Log.d(TAG, String.valueOf(message));
		}
	}

	public static void info(String message) {
		Log.i(TAG, String.valueOf(message));
	}

	public static void error(String message) {
		Log.e(TAG, String.valueOf(message));
	}
}
