// Stand-in for the Nexage banner view: it has no ad to give, each request reports a failure.
package com.nexage.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class NexageAdView extends FrameLayout {
	private NexageListener listener;

	public NexageAdView(String position, Activity activity) {
		super(activity);
	}

	public void setListener(NexageListener listener) {
		this.listener = listener;
	}

	public void rollover() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) listener.onFailedToReceiveAd(this);
		});
	}
}
