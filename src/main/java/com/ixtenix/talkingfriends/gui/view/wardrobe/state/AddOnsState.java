/*
 * Handles the add-on list screen of the wardrobe, driven by integer actions passed to
 * handleAction. Most actions accept only this state as caller. They act on the selected add-on or
 * category, either by calling AddOnManager directly or by handing control to the preview
 * controller or preview helper through changeState. Cases that break instead of returning fall
 * through to redrawing both lists and showing the home view. setView must be called first, since
 * every case reads the view.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.state;

import android.util.Pair;

import com.ixtenix.ui.SystemUtils;
import com.ixtenix.talkingfriends.addon.AddOn;
import com.ixtenix.talkingfriends.gui.view.wardrobe.WardrobeScreen;
import com.ixtenix.talkingfriends.gui.view.wardrobe.model.AddOnCategoryItem;
import com.ixtenix.talkingfriends.gui.view.wardrobe.model.AddOnItem;
import com.ixtenix.talkingfriends.state.machine.State;

import java.util.Collection;
import java.util.List;

import org.springframework.util.Assert;

public final class AddOnsState extends State {

	private WardrobeScreen view;

	// STATE HANDLING

	@Override
	public final void handleAction(int action, Object transferObject, State caller) {
		switch (action) {
			case -3: {
				// Entry requires a null caller. It fills the categories list, picks a starting
				// category, and then re-enters this state with action 1 to display it.
				Assert.state(caller == null, "Invalid caller state " + caller);

				Collection<AddOnCategoryItem> categoryItems = view.getCategoryModel().getCategoryItems();
				view.getCategoriesView().setCategories(categoryItems);

				AddOnCategoryItem category = view.getCategoryModel().getMyItemsCategory();
				List<AddOnItem> addonItems = view.getCategoryModel().getItemsInCategory(category);
				// For example, if My items has no add-ons and the categories list holds 3 entries,
				// the entry at position 1 is chosen. With only one entry, the empty My items stays
				// selected.
				if (addonItems.isEmpty() && (view.getCategoriesView().getList().getCount() > 1)) {
					// my items category is empty, select the category at position 1
					category = (AddOnCategoryItem) view.getCategoriesView().getList().getItemAtPosition(1);
				}
				
				view.getAddOnEvents().changeState(this, 1, category);
				break;
			}
			// When this state is the caller, the wardrobe closes. Otherwise the caller must be the
			// preview controller or preview helper, or IllegalStateException is thrown, and the
			// case falls through to the refresh below.
			case -2:
				// from itself
				if (caller == this) {
					view.closeWardrobe();
					return;
				}

				// from other states
				Assert.state(caller == view.getPreviewController() || caller == view.getPreviewHelper(), "Invalid caller state " + caller);
				break;
            case -1:
                view.closeWardrobe();
                return;
			case 1: {
				// Marks the category as selected on both the screen and the categories view, fills
				// the add-ons view, and scrolls it to the top. It returns early, so no home
				// refresh happens.
				Assert.state(caller == this, "Invalid caller state " + caller);

				AddOnCategoryItem category = (AddOnCategoryItem) transferObject;
				Assert.notNull(category);
				view.setSelectedCategory(category);
				// update selected category in categories view
				view.getCategoriesView().setSelectedCategory(category);

				// display add-ons in selected category
				List<AddOnItem> addonItems = view.getCategoryModel().getItemsInCategory(category);
				view.getAddOnsView().setItems(category.getDescription(), addonItems);
				view.getAddOnsView().getList().setSelection(0);
				return;
			}

			case 2:
				Assert.state(caller == this, "Invalid caller state " + caller);
				// Hands the clicked item, unchanged, to the preview controller as action -3.
				view.getAddOnEvents().changeState(view.getPreviewController(), -3, transferObject);
				return;

			case 3: {
				Assert.state(caller == this, "Invalid caller state " + caller);
				AddOn addOnToUnlock = ((AddOnItem) transferObject).getAddOn();
				// When the account can afford the add-on, it is bought here. Otherwise the preview
				// helper receives the add-on with action -3.
				if (view.getContentManager().canAfford(addOnToUnlock)) {
					view.getAddOnManager().buy(addOnToUnlock);
					// Installs right away when the bought add-on needs it and the network is up.
					if (addOnToUnlock.getState().needsInstall() && SystemUtils.isNetworkAvailable(view.getMainProxy())) {
						view.getAddOnManager().install(addOnToUnlock);
					}
				} else {
					view.getAddOnEvents().changeState(view.getPreviewHelper(), -3, addOnToUnlock);
				}
				return;
			}
			case 4: {
				Assert.state(caller == this, "Invalid caller state " + caller);
				AddOn addOn = ((AddOnItem) transferObject).getAddOn();
				view.getAddOnManager().install(addOn);
				return;
			}
			case 7: {
				Assert.state(caller == this, "Invalid caller state " + caller);
				AddOn addOn = ((AddOnItem) transferObject).getAddOn();
				view.getAddOnManager().disable(addOn);
				return;
			}
			case 6: {
				Assert.state(caller == this, "Invalid caller state " + caller);
				AddOn addOn = ((AddOnItem) transferObject).getAddOn();
				view.getAddOnManager().enable(addOn);
				return;
			}
			case 5: {
				Assert.state(caller == this, "Invalid caller state " + caller);
				AddOn addOn = ((AddOnItem) transferObject).getAddOn();
				view.getAddOnManager().update(addOn);
				return;
			}
			case 10:
				Assert.state(caller == this, "Invalid caller state " + caller);          
				view.getAddOnEvents().changeState(view.getPreviewHelper(), -3);          
				return;

			case 14: {
				Assert.state(caller == this, "Invalid caller state " + caller);
				// Unchecked cast: the payload must be a Pair whose first element is the category.
				// The second element is forwarded untouched to the preview controller after the
				// add-ons view is refilled.
				Pair<AddOnCategoryItem, ?> data = (Pair<AddOnCategoryItem, ?>) transferObject;
				AddOnCategoryItem category = data.first;
				Assert.notNull(category);
				view.setSelectedCategory(category);
				// update add-ons view
				List<AddOnItem> addonItems = view.getCategoryModel().getItemsInCategory(category);
				view.getAddOnsView().setItems(category.getDescription(), addonItems);
				view.getAddOnsView().getList().setSelection(0);
				// return to preview with new applied add-on
				view.getAddOnEvents().changeState(view.getPreviewController(), -3, data.second);
				return;
			}

			default:
				unknownAction(action, caller);
		}

		// Reached by -3, by -2 from another state, and by default if unknownAction returns. Both
		// lists are invalidated so their rows redraw with current data.
		view.getCategoriesView().getList().invalidateViews();
		view.getAddOnsView().getList().invalidateViews();
		view.showHome();
	}

	/**
	 * @param view
	 *            the view to set
	 */
	public final void setView(WardrobeScreen view) {
		this.view = view;
	}

}
