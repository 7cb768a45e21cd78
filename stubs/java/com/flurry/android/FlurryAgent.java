// Stand-in for the Flurry analytics SDK: it records nothing.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public class FlurryAgent {
	private static final AppCircle appCircle = new AppCircle();

	public static void setContinueSessionMillis(long millis) {
	}

	public static void setLogEnabled(boolean enabled) {
	}

	public static void enableAppCircle() {
	}

	/**
	 * Empty here; Flurry's SDK opens an analytics session.
	 */
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String eventId, Map<String, String> params) {
	}

	public static void logEvent(String eventId, Map<String, String> params, boolean timed) {
	}

	public static AppCircle getAppCircle() {
		return appCircle;
	}
}
