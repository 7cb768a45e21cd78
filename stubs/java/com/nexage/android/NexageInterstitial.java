// Stand-in for the Nexage interstitial: it has no ad to give, each request reports a failure.
package com.nexage.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class NexageInterstitial {
	public static void setAutoDisplay(boolean autoDisplay) {
	}

	public NexageInterstitial(String position, Activity activity, NexageInterstitialListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onInterstitialFailedToReceive(this));
	}

	public void display(Activity activity) {
	}
}
