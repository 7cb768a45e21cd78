package com.ixtenix.talkingfriends.offers;

import java.util.List;

class SponsorPayOffers$JSONResponse {

	List<SponsorPayOffers$JSONResponse$Offer> offers;

	private SponsorPayOffers$JSONResponse() {
	}
}
