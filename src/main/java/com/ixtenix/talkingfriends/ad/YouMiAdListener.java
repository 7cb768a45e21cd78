/*
 * Relays YouMi view events to YouMiAdProvider under its adReceivedLock. A switched ad stamps
 * lastAdReceived and signals, while a connect failure only signals, so requestFreshAd wakes and
 * reports no new ad.
 */
package com.ixtenix.talkingfriends.ad;

import net.youmi.android.AdView;
import net.youmi.android.AdViewListener;

class YouMiAdListener implements AdViewListener {

	final YouMiAdProvider provider;
	
	YouMiAdListener(YouMiAdProvider provider) {
		this.provider = provider;
	}
	
	@Override
	public void onAdViewSwitchedAd(AdView view) {
		provider.adReceivedLock.lock();
		try {
			provider.lastAdReceived = System.currentTimeMillis();
			provider.adReceivedCond.signal();
		} finally {
			provider.adReceivedLock.unlock();
		}
	}

	@Override
	public void onConnectFailed(AdView view) {
		provider.adReceivedLock.lock();
		try {
			provider.adReceivedCond.signal();
		} finally {
			provider.adReceivedLock.unlock();
		}
	}

}
