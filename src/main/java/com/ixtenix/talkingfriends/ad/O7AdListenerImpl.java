/*
 * Relays O7AdView results to O7AdProvider under its adReceivedLock. onOk stamps lastAdReceived
 * with the current time and signals, while onFailed only signals, so the request waiting in
 * requestFreshAd wakes and finds no new ad. The failure message and exception are not used.
 */
package com.ixtenix.talkingfriends.ad;

import com.ixtenix.talkingfriends.ad.custom.O7AdListener;
import com.ixtenix.talkingfriends.ad.custom.O7AdView;

class O7AdListenerImpl implements O7AdListener {

	final O7AdProvider provider;
	
	O7AdListenerImpl(O7AdProvider provider) {
		this.provider = provider;
	}
	
	@Override
	public void onFailed(O7AdView view, String message, Exception e) {
		provider.adReceivedLock.lock();
		try {
			provider.adReceivedCond.signal();
		} finally {
			provider.adReceivedLock.unlock();
		}
	}

	@Override
	public void onOk(O7AdView view) {
		provider.adReceivedLock.lock();
		try {
			provider.lastAdReceived = System.currentTimeMillis();
			provider.adReceivedCond.signal();
		} finally {
			provider.adReceivedLock.unlock();
		}
	}

}
