// Stand-in for the YouMi ad view: it has no ad to give, each refresh reports a failed connection.
package net.youmi.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private AdViewListener listener;

	public AdView(Activity activity) {
		super(activity);
	}

	public void setAdViewListener(AdViewListener listener) {
		this.listener = listener;
	}

	public void refreshAd() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) listener.onConnectFailed(this);
		});
	}
}
