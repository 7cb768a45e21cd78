/*
 * Drives the category level of the wardrobe screen. It fills the add-ons view with the items of a
 * chosen category, forwards item actions to the add-on manager and hands control to the preview
 * controller. Entry with -3 or 14 stores the chosen category on the WardrobeScreen, where the back
 * action reads it. setListener must be called before any action.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.state;

import android.util.Pair;

import com.ixtenix.talkingfriends.addon.AddOn;
import com.ixtenix.talkingfriends.gui.view.wardrobe.WardrobeScreen;
import com.ixtenix.talkingfriends.gui.view.wardrobe.model.AddOnCategoryItem;
import com.ixtenix.talkingfriends.gui.view.wardrobe.model.AddOnItem;
import com.ixtenix.ui.SystemUtils;

import java.util.List;

import org.springframework.util.Assert;

public final class CategoryState extends com.ixtenix.talkingfriends.state.machine.State {
   private WardrobeScreen listener;

   @Override
   public final void handleAction(int id, Object data, com.ixtenix.talkingfriends.state.machine.State caller) {
      AddOnCategoryItem category;
      switch (id) {
      // Entry from the add-ons controller: the category is required, and the list is filled and
      // scrolled to the top.
      case -3:
         Assert.state(caller == this.listener.getAddOnsController(), "Invalid caller state " + caller);
         category = (AddOnCategoryItem)data;
         Assert.notNull(category);
         this.listener.setSelectedCategory(category);
         List addons = this.listener.getCategoryModel().getItemsInCategory(category);
         this.listener.getAddOnsView().setItems(category.getDescription(), addons);
         this.listener.getAddOnsView().getList().setSelection(0);
         // categories without an index list go straight to the preview
         if (!category.getCategory().isShowIndexList()) {
            this.listener.getAddOnEvents().changeState(this.listener.getPreviewController(), -3);
            return;
         }
         break;
      case -2:
         // Back pressed here clears the selected category and returns to the add-ons controller.
         if (caller == this) {
            this.listener.setSelectedCategory((AddOnCategoryItem)null);
            this.listener.getAddOnEvents().changeState(this.listener.getAddOnsController(), id);
            return;
         }

         // A category without an index list was skipped on the way in, so a back from the preview
         // controller skips this level too.
         if (!this.listener.getSelectedCategory().getCategory().isShowIndexList() && caller == this.listener.getPreviewController()) {
            this.listener.getAddOnEvents().changeState(this.listener.getAddOnsController(), id);
            return;
         }

         // Any other back must come from the preview controller or the preview helper, and the
         // category view is shown again below.
         Assert.state(caller == this.listener.getPreviewController() || caller == this.listener.getPreviewHelper(), "Invalid caller state " + caller);
         break;
      case -1:
         Assert.state(caller == this, "Invalid caller state " + caller);
         this.listener.getAddOnEvents().changeState(this.listener.getCurrentAddOn(), id);
         return;
      case 2:
         Assert.state(caller == this, "Invalid caller state " + caller);
         // Selecting an item opens the preview controller with the item as data.
         this.listener.getAddOnEvents().changeState(this.listener.getPreviewController(), -3, data);
         return;
      // Purchase follows the same rule as in the add-on list: buy if affordable and install when
      // needed and online; otherwise send the add-on to the preview helper.
      case 3:
         Assert.state(caller == this, "Invalid caller state " + caller);
         AddOnItem addOnItem = (AddOnItem)data;
         AddOn addOn = addOnItem.getAddOn();
         if (this.listener.getContentManager().canAfford(addOn)) {
            this.listener.getAddOnManager().buy(addOn);
            if (addOn.getState().needsInstall() && SystemUtils.isNetworkAvailable(this.listener.getMainProxy())) {
               this.listener.getAddOnManager().install(addOn);
            }

            return;
         }

         this.listener.getAddOnEvents().changeState(this.listener.getPreviewHelper(), -3, addOn);
         return;
      case 4:
         Assert.state(caller == this, "Invalid caller state " + caller);
         this.listener.getAddOnManager().install(((AddOnItem)data).getAddOn());
         return;
      case 5:
         Assert.state(caller == this, "Invalid caller state " + caller);
         this.listener.getAddOnManager().update(((AddOnItem)data).getAddOn());
         return;
      case 6:
         Assert.state(caller == this, "Invalid caller state " + caller);
         this.listener.getAddOnManager().enable(((AddOnItem)data).getAddOn());
         return;
      case 7:
         Assert.state(caller == this, "Invalid caller state " + caller);
         this.listener.getAddOnManager().disable(((AddOnItem)data).getAddOn());
         return;
      // Entry with a Pair of category and item. The category is selected as for -3, and then the
      // preview controller opens with the item, whether or not the category shows an index list.
      case 14:
         Assert.state(caller == this.listener.getAddOnsController(), "Invalid caller state " + caller);
         Pair categoryItemData = (Pair)data;
         category = (AddOnCategoryItem)categoryItemData.first;
         Assert.notNull(category);
         this.listener.setSelectedCategory(category);
         List addOnItemList = this.listener.getCategoryModel().getItemsInCategory(category);
         this.listener.getAddOnsView().setItems(category.getDescription(), addOnItemList);
         this.listener.getAddOnsView().getList().setSelection(0);
         this.listener.getAddOnEvents().changeState(this.listener.getPreviewController(), -3, categoryItemData.second);
         return;
      default:
         this.unknownAction(id, caller);
         break;
      }

      // Reached after entry -3 for a category with an index list, after an external back, or after
      // an unknown action.
      this.listener.showPreview();
   }

   public final void setListener(WardrobeScreen listener) {
      this.listener = listener;
   }
}
