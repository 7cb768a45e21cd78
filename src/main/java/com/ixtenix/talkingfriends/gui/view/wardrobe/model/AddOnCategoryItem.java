/*
 * Wraps an add-on category for the wardrobe list: the name is the category's icon URL from the
 * AddOnUrlBuilder, and the description comes from the category. Only the category with id
 * "myitems" carries a count, which WardrobeItemRegistry fills from the account balance.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.model;

import com.ixtenix.talkingfriends.addon.AddOnCategory;
import com.ixtenix.talkingfriends.addon.AddOnUrlBuilder;

import org.springframework.util.Assert;

public final class AddOnCategoryItem implements WardrobeItem {

	private final AddOnCategory category;
	private final AddOnUrlBuilder addOnProvider;
	
	private final boolean myItems;
	private int count;

	public AddOnCategoryItem(AddOnCategory category, AddOnUrlBuilder addOnProvider) {
		this.category = category;
		this.addOnProvider = addOnProvider;
		// Fixed at construction. getCount and setCount throw IllegalStateException through
		// Spring's Assert.state for any category whose id is not "myitems".
		this.myItems = "myitems".equals(this.category.getId());
	}
	
	public final String getId() {
		return category.getId();
	}
	
	@Override
	public final String getDescription() {
		return category.getDescription();
	}

	@Override
	public final String getName() {
		return addOnProvider.categoryIconUrl(category);
	}

	public final AddOnCategory getCategory() {
		return category;
	}
	
	public final boolean isMyItems() {
		return myItems;
	}
	
	public final int getCount() {
		Assert.state(myItems, "This category is not My items category");
		return count;
	}
	
	public final void setCount(int count) {
		Assert.state(myItems, "This category is not My items category");
		this.count = count;
	}

}
