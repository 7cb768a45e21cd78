package com.ixtenix.talkingfriends.gui.view.wardrobe;

import com.ixtenix.talkingfriends.offers.Offers;

/**
 * Checks the feature unlock offers in the background and stores them on the screen.
 */
final class OffersCheckThread extends Thread {

	private WardrobeScreen screen;

	OffersCheckThread(WardrobeScreen screen, String threadName) {
		super(threadName);
		this.screen = screen;
	}

	@Override
	public final void run() {
		// This write happens on the background thread with no synchronization, so readers on other
		// threads may see null for a while.
		screen.offers = Offers.provider.checkOffers("feature_unlock");
	}

}
