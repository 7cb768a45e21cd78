/*
 * One purchasable pack as built by IapPackStore: its id, its items keyed by item name in insertion
 * order, and a price string, which the store fills from priceUSD when present and otherwise from
 * price.
 */
package com.ixtenix.talkingfriends.iap;

import java.util.Map;

/**
 * Represents IAP pack.
 *
 * @see IapPackStore
 */
public final class IapPack {

	private String id;

	private Map<String, IapPackItem> itemMap;

	private String price;

	public IapPack() {
	}

	public IapPack(final String id, final Map<String, IapPackItem> itemMap, final String price) {
		this.id = id;
		this.itemMap = itemMap;
		this.price = price;
	}

	public final String getId() {
		return id;
	}

	public final Map<String, IapPackItem> getItemMap() {
		return itemMap;
	}

	public final String getPrice() {
		return price;
	}

	@Override
	public String toString() {
		return "IapPack [id=" + id + ", itemMap=" + itemMap + ", price=" + price + "]";
	}
}
