// Stand-in for the InMobi banner view: it has no ad to give, each load reports no fill.
package com.inmobi.androidsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class IMAdView extends FrameLayout {
	private IMAdListener listener;

	public IMAdView(Activity activity, int adUnit, String appId) {
		super(activity);
	}

	public void setIMAdRequest(IMAdRequest request) {
	}

	public void setIMAdListener(IMAdListener listener) {
		this.listener = listener;
	}

	public void loadNewAd() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) listener.onAdRequestFailed(this, IMAdRequest.ErrorCode.NO_FILL);
		});
	}
}
