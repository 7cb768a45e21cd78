/*
 * Handles the category list of the wardrobe. Entry with a null caller reloads the categories and
 * scrolls to the first one. Actions 1 and 14 from this state forward their payload to the
 * categories controller, and action 10 opens the preview helper. Cases that break end by showing
 * the home view.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.state;

import com.ixtenix.talkingfriends.gui.view.wardrobe.WardrobeScreen;
import com.ixtenix.talkingfriends.gui.view.wardrobe.model.AddOnCategoryItem;
import com.ixtenix.talkingfriends.state.machine.State;

import java.util.Collection;

import org.springframework.util.Assert;

public final class CategoriesState extends State {

	private WardrobeScreen view;

	// STATE HANDLING

	@Override
	public final void handleAction(int action, Object transferObject, State caller) {
		switch (action) {
			case -3:
				Assert.state(caller == null, "Invalid caller state " + caller);
				// Reloads the list from the category model each time, so categories rebuilt by
				// WardrobeItemRegistry.load appear on the next entry.
				updateCategories();
				break;
			
			case 1:
				Assert.state(caller == this, "Invalid caller state " + caller);
				// The payload passes on unchanged as action -3, so the categories controller
				// receives whatever object the list supplied.
				view.getAddOnEvents().changeState(view.getCategoriesController(), -3, transferObject);
				return;
			// When this state is the caller, the wardrobe closes. Any caller other than the
			// categories controller or preview helper throws IllegalStateException.
			case -2:
				// from itself
				if (caller == this) {
					view.closeWardrobe();
					return;
				}

				// from other states
				Assert.state(caller == view.getCategoriesController() || caller == view.getPreviewHelper(), "Invalid caller state " + caller);
				break;
	        case -1:
		        view.closeWardrobe();
		        return;
			case 10:
				Assert.state(caller == this, "Invalid caller state " + caller);
				view.getAddOnEvents().changeState(view.getPreviewHelper(), -3);
				return;

			case 14:
				Assert.state(caller == this, "Invalid caller state " + caller);          
				view.getAddOnEvents().changeState(view.getCategoriesController(), 14, transferObject);
				return;
			default:
				unknownAction(action, caller);
		}
		view.showHome();		
	}

	private void updateCategories() {
		Collection<AddOnCategoryItem> categoryItems = view.getCategoryModel().getCategoryItems();
		view.getCategoriesView().setCategories(categoryItems);
		view.getCategoriesView().getList().setSelection(0);
	}

	/**
	 * @param view
	 *            the view to set
	 */
	public final void setView(WardrobeScreen view) {
		this.view = view;
	}

}
