package com.ixtenix.talkingfriends.offers;

import net.youmi.android.appoffers.YoumiOffersManager;

class YouMiOffers$1
	implements Runnable {

	final YouMiOffers provider;

	public void run() {
		YoumiOffersManager.loadRewardAppListSourceDatas(provider.main, 7, provider);
	}

	YouMiOffers$1(YouMiOffers youmioffers) {
		provider = youmioffers;
	}
}
