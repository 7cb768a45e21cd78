/*
 * AdOn provider for the TW platform: once the base has built the view, it sets the license with a
 * null key, the TW platform and false.
 */
package com.ixtenix.talkingfriends.ad;

import com.ixtenix.talkingfriends.MainProxy;
import com.vpon.adon.android.AdOnPlatform;

public class AdOnTWAdProvider extends com.ixtenix.talkingfriends.ad.AdOnAdProvider {

	private static final String TAG = AdOnTWAdProvider.class.getName();
	
	public AdOnTWAdProvider(MainProxy activity, AdManager manager) {
		super(activity, manager);
	}

	@Override
	protected void setupLicence() {
		adView.setLicenseKey(null, AdOnPlatform.TW, false);
	}
}
