// Stand-in for the InMobi banner listener.
package com.inmobi.androidsdk;

public interface IMAdListener {
	void onShowAdScreen(IMAdView view);

	void onDismissAdScreen(IMAdView view);

	void onAdRequestFailed(IMAdView view, IMAdRequest.ErrorCode error);

	void onAdRequestCompleted(IMAdView view);

	void onLeaveApplication(IMAdView view);
}
