/*
 * Decides whether a stored news item may be shown, and shows it. All item data is read from the
 * "prefs" shared preferences. shouldShow rejects the item when it is suppressed, when a time
 * window from its first call has passed, when the promoted app is installed, when the item was
 * already shown, when the timestamp is not positive, or when its image is not cached. It then
 * applies the connectivity rule. show fills NewsView and activates it.
 */
package com.ixtenix.funnetworks.news;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;

import com.ixtenix.funnetworks.util.FunNetworkUtils;

import java.net.URL;

public class NewsController {

	private static final String tag = NewsController.class.getName();

	private final Activity activity;

	private final NewsView newsView;

	/**
	 * Set from the result of activate in show; only resetSuppressed clears it.
	 */
	private boolean suppressed = false;

	/**
	 * -1 means shouldShow has not run yet. The first call that gets past the suppression check
	 * starts the window.
	 */
	private long firstShownTime = -1;
	private boolean testMode;

	public NewsController(Activity activity, NewsView newsView) {
		this.activity = activity;
		this.newsView = newsView;
	}

	public final void resetSuppressed() {
		suppressed = false;
	}

	public final boolean shouldShow() {
		if (suppressed) {
			return false;
		}

		long currentTime = System.currentTimeMillis();
		if (firstShownTime == -1) {
			firstShownTime = currentTime;
		}
		final int SECOND_MS = 1000;
		int delay = testMode ? 30 * SECOND_MS : 10 * SECOND_MS;
		// Example: first call at time 0 in normal mode (delay 10000). A call at 10000 passes this
		// check and a call at 10001 returns false.
		if ((firstShownTime + delay) < currentTime) {
			// too late to show the news
			return false;
		}

		final SharedPreferences prefs = activity.getSharedPreferences("prefs",
				0);
		String appId = prefs.getString("appId", "");
		if (FunNetworkUtils.isAppInstalled(activity, appId)) {
			return false;
		}

		if (prefs.getBoolean("shown", false)) {
			return false;
		}
		final long timestamp = prefs.getLong("timestamp", 0);
		if (timestamp <= 0) {
			return false;
		}

		try {
			// An empty or malformed URL throws here; the catch below then skips the cache check
			// and evaluation goes on.
			URL imageUrl = new URL(prefs.getString("imageBigUrl", ""));
			boolean fileExists = FunNetworkUtils.isImageCached(activity, imageUrl);
			if (!fileExists) {
				return false;
			}
		} catch (Exception ignore) {
		}

		final String requiredConnectivity = prefs.getString(
				"requiredConnectivity", "none");
		// Only "none", "any" and "wifi" are recognised; any other value ends at false.
		if (requiredConnectivity.equals("none")) {
			return true;
		}
		final boolean connected = FunNetworkUtils.isConnected(activity);
		if (requiredConnectivity.equals("any") && connected) {
			return true;
		}
		if (requiredConnectivity.equals("wifi") && connected
				&& FunNetworkUtils.isWifiConnected(activity)) {
			return true;
		}
		return false;
	}

	public final void show() {
		final SharedPreferences prefs = activity.getSharedPreferences("prefs",
				0);

		newsView.setContent(
			prefs.getString("title", ""),
			prefs.getString("description", ""),
			prefs.getString("okButtonText", ""),
			prefs.getString("appId", ""),
			prefs.getString("url", ""),
			prefs.getString("imageBigUrl", "")
			);

		// While activate returns true, later shouldShow calls return false until resetSuppressed
		// is called.
		suppressed = newsView.activate();
	}

	public final String getUrl() {
		final SharedPreferences prefs = activity.getSharedPreferences("prefs",
				0);

		final String url = prefs.getString("url", "");
		return extractRedirectUrl(url);
	}

	public static String extractRedirectUrl(String url) {
		String origUrl = null;
		Uri parsed = Uri.parse(url);
		String redirectUrl = parsed.getQueryParameter("redirectUrl");
		if (redirectUrl != null) {
			Uri redirectUri = Uri.parse(redirectUrl);
			String scheme = redirectUri.getScheme();
			if (scheme != null && scheme.equals("o7wardrobe")) {
				origUrl = redirectUrl;
			}
		}
		return origUrl;
	}

	public final void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}
}
