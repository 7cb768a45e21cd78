/*
 * Relays Mobclix load events to MobclixAdProvider, waking the thread in requestFreshAd that waits
 * on adReceivedCond. Only a successful load stamps lastAdReceived, so the waiting thread can tell
 * a real ad from a failure.
 */
package com.ixtenix.talkingfriends.ad;

import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;

class MobclixListener implements MobclixAdViewListener {

	final MobclixAdProvider provider;
	
	MobclixListener(MobclixAdProvider provider) {
		this.provider = provider;
	}
	
	@Override
	public void onAdClick(MobclixAdView view) {
	}

	@Override
	public void onCustomAdTouchThrough(MobclixAdView view, String text) {
	}

	@Override
	public void onFailedLoad(MobclixAdView view, int errorCode) {
		// Wakes the waiter without a stamp, so the request reports no ad.
		provider.adReceivedLock.lock();
		try {
			provider.adReceivedCond.signal();
		} finally {
			provider.adReceivedLock.unlock();
		}
	}

	@Override
	public String keywords() {
		return null;
	}

	@Override
	public boolean onOpenAllocationLoad(MobclixAdView view, int code) {
		provider.adReceivedLock.lock();
		try {
			provider.adReceivedCond.signal();
		} finally {
			provider.adReceivedLock.unlock();
		}
		return true;
	}

	@Override
	public String query() {
		return null;
	}

	@Override
	public void onSuccessfulLoad(MobclixAdView view) {
		provider.adReceivedLock.lock();
		try {
			// Written under the provider's lock so requestFreshAd reads a consistent value after
			// waking.
			provider.lastAdReceived = System.currentTimeMillis();
			provider.adReceivedCond.signal();
		} finally {
			provider.adReceivedLock.unlock();
		}
	}

}
