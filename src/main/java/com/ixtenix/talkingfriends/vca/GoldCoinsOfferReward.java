/*
 * Immutable value pairing an offer provider's id with a gold-coin amount; both are set once in the
 * constructor and only read afterwards.
 */
package com.ixtenix.talkingfriends.vca;

public final class GoldCoinsOfferReward {

	private final String offerProviderId;
	private final int amount;

	public GoldCoinsOfferReward(String offerProviderId, int amount) {
		super();
		this.offerProviderId = offerProviderId;
		this.amount = amount;
	}

	public final String getOfferProviderId() {
		return offerProviderId;
	}

	public final int getAmount() {
		return amount;
	}

	@Override
	public final String toString() {
		return "GoldCoinsOfferReward [offerProviderId=" + offerProviderId + ", amount=" + amount + "]";
	}

}
