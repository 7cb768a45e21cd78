/*
 * Adapts one add-on for the wardrobe list. The name is its icon URL and getPrice returns its
 * preview URL, both built by the given AddOnUrlBuilder; id and description come straight from the
 * add-on.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.model;

import com.ixtenix.talkingfriends.addon.AddOn;
import com.ixtenix.talkingfriends.addon.AddOnUrlBuilder;

public final class AddOnItem implements WardrobeItem {

	private final AddOn addOn;
	
	private final AddOnUrlBuilder addOnProvider;


	public AddOnItem(AddOn addOn, AddOnUrlBuilder addOnProvider) {
		this.addOn = addOn;
		this.addOnProvider = addOnProvider;
	}

	public final String getId() {
		return addOn.getId();
	}
	
	@Override
	public final String getDescription() {
		return addOn.getDescription();
	}

	@Override
	public final String getName() {
		return addOnProvider.iconUrl(addOn);
	}

	public final String getPrice() {
		return addOnProvider.previewUrl(addOn);
	}

	public final AddOn getAddOn() {
		return addOn;
	}
	
}
