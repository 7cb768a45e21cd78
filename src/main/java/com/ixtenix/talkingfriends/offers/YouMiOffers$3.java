package com.ixtenix.talkingfriends.offers;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class YouMiOffers$3 extends TypeToken<List<YouMiOffers$YouMiOffer>> {

	final YouMiOffers provider;

	YouMiOffers$3(YouMiOffers youmioffers) {
		provider = youmioffers;
	}
}
