/*
 * AdOn provider for the CN platform: once the base has built the view, it sets the license with a
 * null key, the CN platform and false.
 */
package com.ixtenix.talkingfriends.ad;

import com.ixtenix.talkingfriends.MainProxy;
import com.vpon.adon.android.AdOnPlatform;

public class AdOnCNAdProvider extends com.ixtenix.talkingfriends.ad.AdOnAdProvider {

	private static final String TAG = AdOnCNAdProvider.class.getName();
	
	public AdOnCNAdProvider(MainProxy activity, AdManager manager) {
		super(activity, manager);
	}

	@Override
	protected void setupLicence() {
		adView.setLicenseKey(null, AdOnPlatform.CN, false);
	}
}
