// Stand-in for the Vpon AdOn ad listener (method names spelled as the SDK spells them).
package com.vpon.adon.android;

public interface AdListener {
	void onRecevieAd(AdView view);

	void onFailedToRecevieAd(AdView view);
}
