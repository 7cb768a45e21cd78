// Stand-in for the Cauly ad view: it has no ad to give, it reports a failure once a listener is set.
package com.cauly.android.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	public AdView(Activity activity) {
		super(activity);
	}

	public void setAdListener(AdListener listener) {
		if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.onFailedToReceiveAd(false));
	}
}
