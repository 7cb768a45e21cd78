package com.ixtenix.funnetworks.util;

import android.util.Log;

/*
 * Routes all logging through one shared tag.
 *
 * Usage: Call AppLog.<some log level>("Something") to put something into log, 
 * where: some log level is level of log.
 */
public final class AppLog
{
	/**
	 * Every level logs under this single tag, so changing it changes filtering for all callers.
	 * logErrorWithStack attaches a new Throwable only for its trace; nothing is thrown.
	 */
	private static String TAG = "foo";

	// Verbose
	public static void logVerbose(String text) { Log.v(TAG, text); }

	// Debug
	public static void logDebug(String text) { Log.d(TAG, text); }
	
	// Info
	public static void logInfo(String text) { Log.i(TAG, text); }
	
	// Warning
	public static void logWarning(String text) { Log.w(TAG, text); }
	
	// Error
	public static void logError(String text) { Log.e(TAG, text); }
	
	// Error with the current stack trace attached
	public static void logErrorWithStack(String text) { Log.e(TAG, text, new Throwable()); }
}
