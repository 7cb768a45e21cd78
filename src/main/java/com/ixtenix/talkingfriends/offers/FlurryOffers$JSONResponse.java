package com.ixtenix.talkingfriends.offers;

class FlurryOffers$JSONResponse {

	int points;

	private FlurryOffers$JSONResponse() {
	}
}
