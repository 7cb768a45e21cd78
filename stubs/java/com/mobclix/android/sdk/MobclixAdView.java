// Stand-in for the Mobclix banner view: it has no ad to give, each load reports a failure.
package com.mobclix.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MobclixAdView extends FrameLayout {
	private final List<MobclixAdViewListener> listeners = new ArrayList<>();

	public MobclixAdView(Context context) {
		super(context);
	}

	public void setRefreshTime(long millis) {
	}

	public void pause() {
	}

	public void setAllowAutoplay(boolean allow) {
	}

	public void addMobclixAdViewListener(MobclixAdViewListener listener) {
		listeners.add(listener);
	}

	public void getAd() {
		new Handler(Looper.getMainLooper()).post(() -> {
			for (MobclixAdViewListener l : listeners) l.onFailedLoad(this, -503);
		});
	}
}
