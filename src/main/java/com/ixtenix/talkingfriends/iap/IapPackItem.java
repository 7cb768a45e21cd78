/*
 * Name and amount of one item in a pack; IapPackStore builds it from the item's name and amount
 * JSON fields and reads only the amount.
 */
package com.ixtenix.talkingfriends.iap;

/**
 * Represents IAP pack item.
 *
 * @see IapPackStore
 */
public final class IapPackItem {

	private String name;

	private int amount;

	public IapPackItem() {
	}

	public IapPackItem(final String name, final int amount) {
		this.name = name;
		this.amount = amount;
	}

	public final int getAmount() {
		return amount;
	}

	@Override
	public String toString() {
		return "IapPackItem [name=" + name + ", amount=" + amount + "]";
	}
}
