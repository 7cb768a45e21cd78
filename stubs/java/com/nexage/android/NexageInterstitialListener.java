// Stand-in for the Nexage interstitial listener.
package com.nexage.android;

public interface NexageInterstitialListener {
	void onInterstitialDisplay(NexageInterstitial ad);

	void onInterstitialFailedToReceive(NexageInterstitial ad);

	void onInterstitialReceived(NexageInterstitial ad);
}
