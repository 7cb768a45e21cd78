// Stand-in for the Cauly ad listener.
package com.cauly.android.ad;

public interface AdListener {
	void onFailedToReceiveAd(boolean chargeable);

	void onReceiveAd();

	void onCloseInterstitialAd();
}
