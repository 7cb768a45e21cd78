package com.ixtenix.talkingfriends.offers;

import java.util.List;

class TapjoyOffers$JSONResponse {

	List<TapjoyOffers$JSONResponse$Offer> OfferArray;

	private TapjoyOffers$JSONResponse() {
	}
}
