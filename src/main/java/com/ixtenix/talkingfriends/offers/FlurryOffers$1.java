package com.ixtenix.talkingfriends.offers;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class FlurryOffers$1 extends TypeToken<List<FlurryOffers$FlurryOffer>> {

	final FlurryOffers provider;

	FlurryOffers$1(FlurryOffers flurryoffers) {
		provider = flurryoffers;
	}
}
