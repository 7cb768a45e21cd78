package com.ixtenix.talkingfriends.offers;

import net.youmi.android.appoffers.YoumiPointsManager;

class YouMiOffers$2
	implements Runnable {

	final YouMiOffers provider;

	public void run() {
		YoumiPointsManager.pullEarnedPoints(provider.main, provider);
	}

	YouMiOffers$2(YouMiOffers youmioffers) {
		provider = youmioffers;
	}
}
