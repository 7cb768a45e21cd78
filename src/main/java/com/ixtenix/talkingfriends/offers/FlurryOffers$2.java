package com.ixtenix.talkingfriends.offers;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class FlurryOffers$2 extends TypeToken<List<FlurryOffers$FlurryOffer>> {

	final FlurryOffers provider;

	FlurryOffers$2(FlurryOffers flurryoffers) {
		provider = flurryoffers;
	}
}
