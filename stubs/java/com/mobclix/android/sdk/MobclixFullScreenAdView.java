// Stand-in for the Mobclix full-screen ad: it has no ad to give, each request reports a failure.
package com.mobclix.android.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MobclixFullScreenAdView {
	private final List<MobclixFullScreenAdViewListener> listeners = new ArrayList<>();

	public MobclixFullScreenAdView(Activity activity) {
	}

	public void addMobclixAdViewListener(MobclixFullScreenAdViewListener listener) {
		listeners.add(listener);
	}

	public void requestAd() {
		new Handler(Looper.getMainLooper()).post(() -> {
			for (MobclixFullScreenAdViewListener l : listeners) l.onFailedLoad(this, -503);
		});
	}

	public void displayRequestedAd() {
	}
}
