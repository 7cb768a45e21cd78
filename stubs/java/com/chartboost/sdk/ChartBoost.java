// Stand-in for the ChartBoost SDK: it has no interstitial to cache, a request reports a failed load.
package com.chartboost.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ChartBoost {
	private static final ChartBoost shared = new ChartBoost();
	private ChartBoostDelegate delegate;

	public static ChartBoost getSharedChartBoost(Context context) {
		return shared;
	}

	public void setAppId(String appId) {
	}

	public void setAppSignature(String signature) {
	}

	public void install() {
	}

	public void setDelegate(ChartBoostDelegate delegate) {
		this.delegate = delegate;
	}

	public void cacheInterstitial() {
		final ChartBoostDelegate d = delegate;
		if (d != null && d.shouldRequestInterstitial()) {
			new Handler(Looper.getMainLooper()).post(d::didFailToLoadInterstitial);
		}
	}

	/**
	 * Always false here, while the SDK reports true once an interstitial has been cached.
	 */
	public boolean hasCachedInterstitial() {
		return false;
	}

	public void showInterstitial() {
		cacheInterstitial();
	}
}
