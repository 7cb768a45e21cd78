package com.ixtenix.ui;

import android.util.Log;

/**
 * Simple utility logger class.
 * 
 */
public final class Logger {

	/**
	 * Default log tag.
	 */
	private static String TAG = "foo";

	/**
	 * Debug log.
	 * 
	 * @param msg
	 *            Message..
	 */
	public static void debug(final String msg) {
		// Every call site shares the single tag "foo".
		Log.d(TAG, msg);
	}

	/**
	 * Info log.
	 * 
	 * @param msg
	 *            Message..
	 */
	public static void info(final String msg) {
		// Uses the same shared tag as debug.
		Log.i(TAG, msg);
	}
}
