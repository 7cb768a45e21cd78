/*
 * Relays MMAdView results to MMAdProvider by signalling its adReceivedCond under adReceivedLock.
 * MMAdReturned also stamps lastAdReceived with the current time, while MMAdFailed only signals, so
 * the waiting request returns no ad. The other callbacks do nothing.
 */
package com.ixtenix.talkingfriends.ad;

import com.millennialmedia.android.MMAdView;

public class MyAdListener implements MMAdView.MMAdListener {

	final MMAdProvider provider;
	
	public MyAdListener(MMAdProvider provider) {
		this.provider = provider;
	}
	
	@Override
	public void MMAdClickedToNewBrowser(MMAdView view) {
	}

	@Override
	public void MMAdClickedToOverlay(MMAdView view) {
	}

	@Override
	public void MMAdFailed(MMAdView view) {
		provider.adReceivedLock.lock();
		try {
			provider.adReceivedCond.signal();
		} finally {
			provider.adReceivedLock.unlock();
		}
	}

	@Override
	public void MMAdOverlayLaunched(MMAdView view) {
	}

	@Override
	public void MMAdRequestIsCaching(MMAdView view) {
	}

	@Override
	public void MMAdReturned(MMAdView view) {
		provider.adReceivedLock.lock();
		try {
			// The new stamp differs from lastAdDelivered, which is what marks the ad as fresh.
			provider.lastAdReceived = System.currentTimeMillis();
			provider.adReceivedCond.signal();
		} finally {
			provider.adReceivedLock.unlock();
		}
	}

	@Override
	public void MMAdCachingCompleted(MMAdView view, boolean success) {
	}

}
