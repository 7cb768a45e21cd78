package com.ixtenix.talkingfriends.offers;

import net.youmi.android.appoffers.AppObject;

public class YouMiOffers$YouMiOffer extends OfferProvider.Offer {
	AppObject featuredAppObject;

	public YouMiOffers$YouMiOffer setFeaturedAppObject(AppObject o) {
		this.featuredAppObject = o;

		return this;
	}
}
