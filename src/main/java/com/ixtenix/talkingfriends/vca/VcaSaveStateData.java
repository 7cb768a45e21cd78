package com.ixtenix.talkingfriends.vca;

import com.ixtenix.funnetworks.util.NonObfuscatable;

import java.util.List;

/**
 * Body of the save-state request: owned add-ons, new receipts and new transactions (null when none).
 */
public final class VcaSaveStateData implements NonObfuscatable {

	/**
	 * The names are the request's JSON keys; there are no getters, the object is only serialised.
	 */
	private final NonBlankStringSet addOns;
	private final List<String> receipts;
	private final List<VcaTransaction> transactions;

	public VcaSaveStateData(NonBlankStringSet addOns, List<String> receipts, List<VcaTransaction> transactions) {
		this.addOns = addOns;
		this.receipts = receipts;
		this.transactions = transactions;
	}
}
