package com.ixtenix.talkingfriends.offers;

class TapjoyOffers$JSONResponse$Offer {

	String Name;
	String RedirectURL;
	String IconURL;
	String Amount;

	private TapjoyOffers$JSONResponse$Offer() {
	}
}
