// Stand-in for the ChartBoost SDK's delegate.
package com.chartboost.sdk;

import android.view.View;

public abstract class ChartBoostDelegate {
	public void didClickInterstitial(View view) {
	}

	public void didCloseInterstitial(View view) {
	}

	public void didDismissInterstitial(View view) {
	}

	public void didFailToLoadInterstitial() {
	}

	public boolean shouldDisplayInterstitial(View view) {
		return true;
	}

	public boolean shouldRequestInterstitial() {
		return true;
	}
}
