// Stand-in for Flurry's AppCircle offers: there are no offers.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppCircle {
	public List<Offer> getAllOffers(String hook) {
		return new ArrayList<>();
	}

	public void addUserCookie(String key, String value) {
	}

	public void acceptOffer(Context context, long offerId) {
	}

	public void removeOffers(List<Long> offerIds) {
	}
}
