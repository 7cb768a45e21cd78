// Stand-in for the Millennial Media ad SDK: it has no ad to give, each request reports a failure.
package com.millennialmedia.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.Hashtable;

public class MMAdView extends FrameLayout {
	private MMAdListener listener;

	public MMAdView(Activity activity, String apid, String adType, int refresh, boolean test, Hashtable<String, String> meta) {
		super(activity);
	}

	public MMAdView(Activity activity, String apid, String adType, boolean test, Hashtable<String, String> meta) {
		super(activity);
	}

	public void setListener(MMAdListener listener) {
		this.listener = listener;
	}

	/**
	 * Unlike the SDK, which requests an ad, this and fetch only post MMAdFailed; check always
	 * gives false and display does nothing.
	 */
	public void callForAd() {
		fail();
	}

	public void fetch() {
		fail();
	}

	public boolean check() {
		return false;
	}

	public void display() {
	}

	private void fail() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) listener.MMAdFailed(this);
		});
	}

	public interface MMAdListener {
		void MMAdClickedToNewBrowser(MMAdView view);

		void MMAdClickedToOverlay(MMAdView view);

		void MMAdFailed(MMAdView view);

		void MMAdOverlayLaunched(MMAdView view);

		void MMAdRequestIsCaching(MMAdView view);

		void MMAdReturned(MMAdView view);

		void MMAdCachingCompleted(MMAdView view, boolean success);
	}
}
