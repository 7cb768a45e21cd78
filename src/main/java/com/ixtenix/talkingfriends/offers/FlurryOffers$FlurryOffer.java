package com.ixtenix.talkingfriends.offers;

import com.flurry.android.AdImage;

public class FlurryOffers$FlurryOffer extends OfferProvider.Offer {
	long id;
	private AdImage adImage;

	public FlurryOffers$FlurryOffer setID(long id) {
		this.id = id;
		return this;
	}

	public FlurryOffers$FlurryOffer setImage(AdImage adImage) {
		this.adImage = adImage;
		return this;
	}

	protected byte[] downloadBitmap() {
		return adImage.getImageData();
	}
}
