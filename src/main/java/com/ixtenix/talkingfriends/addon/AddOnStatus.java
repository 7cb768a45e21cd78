/*
 * Pairs an add-on with a state fixed at construction; later setState calls on that AddOn do not
 * change it.
 */
package com.ixtenix.talkingfriends.addon;

public final class AddOnStatus {

	private final AddOn addOn;
	private final AddOnState state;
	
	public AddOnStatus(final AddOn addOn,
			final AddOnState state) {
		this.addOn = addOn;
		this.state = state;
	}
	
	public final AddOn getAddOn() {
		return addOn;
	}
	
	public final AddOnState getState() {
		return state;
	}
	
}
