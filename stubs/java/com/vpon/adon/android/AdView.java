// Stand-in for the Vpon AdOn ad view: it has no ad to give, each refresh reports a failure.
package com.vpon.adon.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private AdListener listener;

	public AdView(Activity activity) {
		super(activity);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void setLicenseKey(String key, AdOnPlatform platform, boolean autoRefresh) {
	}

	public void refreshAd() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) listener.onFailedToRecevieAd(this);
		});
	}
}
