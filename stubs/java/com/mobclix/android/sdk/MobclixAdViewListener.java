// Stand-in for the Mobclix banner listener.
package com.mobclix.android.sdk;

public interface MobclixAdViewListener {
	void onAdClick(MobclixAdView view);

	void onCustomAdTouchThrough(MobclixAdView view, String text);

	void onFailedLoad(MobclixAdView view, int errorCode);

	String keywords();

	boolean onOpenAllocationLoad(MobclixAdView view, int code);

	String query();

	void onSuccessfulLoad(MobclixAdView view);
}
