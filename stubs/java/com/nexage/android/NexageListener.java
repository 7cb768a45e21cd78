// Stand-in for the Nexage banner listener.
package com.nexage.android;

public interface NexageListener {
	void onReceiveAd(NexageAdView view);

	void onFailedToReceiveAd(NexageAdView view);
}
