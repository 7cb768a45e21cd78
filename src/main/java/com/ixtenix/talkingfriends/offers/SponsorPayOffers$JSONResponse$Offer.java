package com.ixtenix.talkingfriends.offers;

class SponsorPayOffers$JSONResponse$Offer {

	String title;
	String required_actions;
	String link;
	int payout;
	Thumbnail thumbnail;

	static class Thumbnail {
		String lowres;
	}

	private SponsorPayOffers$JSONResponse$Offer() {
	}
}
