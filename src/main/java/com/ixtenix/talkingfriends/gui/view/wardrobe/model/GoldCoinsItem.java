/*
 * Immutable holder pairing a displayed price string with a gold coin amount and the RewardSource
 * pack it belongs to. It has no logic beyond getters and a debug string.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.model;

import com.ixtenix.talkingfriends.vca.RewardSource;

public final class GoldCoinsItem {
	
	private final String price;
	private final Integer goldCoins;
	private final RewardSource goldCoinsPack;
	
	public GoldCoinsItem(String price, Integer goldCoins, RewardSource goldCoinsPack) {
		this.price = price;
		this.goldCoins = goldCoins;
		this.goldCoinsPack = goldCoinsPack;
	}
	
	/**
	 * @return the price
	 */
	public final String getPrice() {
		return price;
	}

	/**
	 * @return the getGoldCoins
	 */
	public final Integer getGoldCoins() {
		return goldCoins;
	}

	public final RewardSource getGoldCoinsPack() {
		return goldCoinsPack;
	}
	
	@Override
	public final String toString() {
		// Concatenates all three fields, so any null field prints as "null" rather than failing.
		return "WardrobeBuyGCItem [price=" + price + ", getGoldCoins=" + goldCoins + ", goldCoinsPack=" + goldCoinsPack + "]";
	}
	
}
