/*
 * Drives the wardrobe screen's add-on list as one state of a state machine. handleAction takes
 * numbered actions from itself or from neighbouring states, and onEvent keeps the shown list in
 * step with purchase, install and balance events. Every collaborator is reached through the
 * WardrobeScreen given to setListener, which must be set before any action or event arrives. Entry
 * through action -3 records the calling state so a later back action can return to it, and
 * refreshList fills the preview view from the selected category.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.state;

import android.util.Pair;

import com.ixtenix.talkingfriends.FlurryHelper;
import com.ixtenix.talkingfriends.addon.AddOn;
import com.ixtenix.talkingfriends.addon.AddOnStatus;
import com.ixtenix.talkingfriends.events.EventListener;
import com.ixtenix.talkingfriends.gui.view.wardrobe.WardrobeScreen;
import com.ixtenix.talkingfriends.gui.view.wardrobe.model.AddOnCategoryItem;
import com.ixtenix.talkingfriends.gui.view.wardrobe.model.AddOnItem;
import com.ixtenix.talkingfriends.gui.view.wardrobe.view.WardrobeAddOnPreviewPageView;
import com.ixtenix.talkingfriends.vca.BalanceChangeEvent;
import com.ixtenix.ui.SystemUtils;

import java.util.List;

import org.springframework.util.Assert;

public final class AddOnListState extends com.ixtenix.talkingfriends.state.machine.State implements EventListener {
   private WardrobeScreen listener;
   /**
    * State that entered this one with action -3; the back action returns here when gold coins are
    * disabled.
    */
   private com.ixtenix.talkingfriends.state.machine.State caller;

   @Override
   public final void handleAction(int id, Object data, com.ixtenix.talkingfriends.state.machine.State caller) {
      switch (id) {
      // Entry: only the categories controller or the tablet add-ons controller may open the list,
      // and data is the item to select in it.
      case -3:
         Assert.state(caller == this.listener.getCategoriesController() || caller == this.listener.getTabletAddOnsController(), "Invalid caller state " + caller);
         this.caller = caller;
         this.refreshList((AddOnItem)data, false);
         break;
      case -2:
         // Back pressed here: with gold coins enabled, control goes to the current add-on with
         // action -1; otherwise -2 goes back to the remembered caller.
         if (caller == this) {
            if (!this.listener.getAddOnManager().getStoreInventory().isGoldCoinsDisabled()) {
               this.listener.getAddOnEvents().changeState(this.listener.getCurrentAddOn(), -1);
               return;
            }

            this.listener.getAddOnEvents().changeState(this.caller, id);
            return;
         }

         // A back arriving from the image sharing controller or the preview helper returns control
         // to this list, so it is rebuilt without a selection and shown below.
         Assert.state(caller == this.listener.getImageSharingController() || caller == this.listener.getPreviewHelper(), "Invalid caller state " + caller);
         this.refreshList((AddOnItem)null, true);
         break;
      case -1:
         Assert.state(caller == this, "Invalid caller state " + caller);
         this.listener.getAddOnEvents().changeState(this.listener.getCurrentAddOn(), id);
         return;
      case 3: {
         Assert.state(caller == this, "Invalid caller state " + caller);
         AddOnItem addOnItem = (AddOnItem)data;
         AddOn addOn = addOnItem.getAddOn();
         // Purchase: an affordable add-on is bought, and it is installed at once if it needs
         // installing and a network is up; an add-on that cannot be afforded goes to the preview
         // helper with action -3.
         if (this.listener.getContentManager().canAfford(addOn)) {
            this.listener.getAddOnManager().buy(addOn);
            if (addOn.getState().needsInstall() && SystemUtils.isNetworkAvailable(this.listener.getMainProxy())) {
               this.listener.getAddOnManager().install(addOn);
            }

            return;
         }

         this.listener.getAddOnEvents().changeState(this.listener.getPreviewHelper(), -3, addOn);
         return;
      }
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
      case 8:
         Assert.state(caller == this, "Invalid caller state " + caller);
         this.listener.getAddOnManager().sell(((AddOnItem)data).getAddOn());
         // Selling also cancels any install of the same add-on.
         this.listener.getAddOnManager().cancelInstall(((AddOnItem)data).getAddOn());
         return;
      case 9: {
         Assert.state(caller == this, "Invalid caller state " + caller);
         final AddOnItem addOnItem = (AddOnItem)data;
         final WardrobeAddOnPreviewPageView previewView = this.listener.getAddOnPreviewView().findPageView(addOnItem);
         // Sharing needs the page's rendered bitmap; without one the page is only given the item
         // again and no sharing starts.
         if (previewView.getBitmap() == null) {
            previewView.setItem(addOnItem);
         } else {
            // The item and its bitmap travel together as a Pair to the image sharing controller.
            final Pair addOnThumbnail = new Pair<>(addOnItem, previewView.getBitmap());
            this.listener.getAddOnEvents().changeState(this.listener.getImageSharingController(), -3, addOnThumbnail);
            FlurryHelper.logEvent("AddonShare", "addon", ((AddOnItem)data).getAddOn().getId());
         }
         return;
      }
      case 10:
         Assert.state(caller == this, "Invalid caller state " + caller);
         this.listener.getAddOnEvents().changeState(this.listener.getPreviewHelper(), -3);
         return;
      default:
         this.unknownAction(id, caller);
         break;
      }

      // Reached only after entry -3, an external back -2 or an unknown action, because every other
      // case returns before this.
      this.listener.showImageSharing();
   }

   @Override
   public final void onEvent(int eventId, Object data) {
      // Events are ignored while this state is not entered.
      if (this.isEntered()) {
         switch (eventId) {
         case -400:
            BalanceChangeEvent e = (BalanceChangeEvent)data;
            this.listener.getAddOnPreviewView().setGoldCoinsBalance(e.getBalance());
            break;
         case -302:
            List<AddOnStatus> addOnStatusList = (List<AddOnStatus>)data;

            for (AddOnStatus addOnStatus : addOnStatusList) {
               AddOn addOn = addOnStatus.getAddOn();
               AddOnItem addonItem = this.listener.getCategoryModel().getItem(addOn);
               AddOnCategoryItem categoryItem = this.listener.getSelectedCategory();
               if (categoryItem == this.listener.getCategoryModel().getMyItemsCategory()) {
                  // In the My Items category, the status state carried by the event is compared
                  // with the add-on's current state: newly purchased items are added, and items no
                  // longer purchased are removed.
                  if (!addOnStatus.getState().isPurchased() && addOn.getState().isPurchased()) {
                     this.listener.getAddOnPreviewView().addItem(addonItem);
                  } else if (addOnStatus.getState().isPurchased() && !addOn.getState().isPurchased()) {
                     // When the category has become empty, the list fires back action -2; this
                     // break leaves the loop, so later statuses in the list are not processed.
                     if (this.listener.getCategoryModel().getItemsInCategory(categoryItem).isEmpty()) {
                        this.listener.getAddOnEvents().fireAction(-2);
                        break;
                     }

                     this.listener.getAddOnPreviewView().removeItem(addonItem);
                  }
               }

               // Any page showing the item is redrawn with its new state, whatever the selected
               // category.
               WardrobeAddOnPreviewPageView previewView = this.listener.getAddOnPreviewView().findPageView(addonItem);
               if (previewView != null) {
                  previewView.setItem(addonItem);
               }
            }
            break;
         case -300:
            AddOn addOn = (AddOn)data;
            AddOnItem addOnItem = this.listener.getCategoryModel().getItem(addOn);
            AddOnCategoryItem category = this.listener.getSelectedCategory();
            // A newly available add-on is added only when its category map holds the selected
            // category's id.
            if (addOn.getCategoryMap().containsKey(category.getId())) {
               this.listener.getAddOnPreviewView().addItem(addOnItem);
            }
         }
      }

   }

   /**
    * select is used only when newState is false; with newState true the items are set without a
    * selection.
    */
   private void refreshList(AddOnItem select, boolean newState) {
      List items = this.listener.getCategoryModel().getItemsInCategory(this.listener.getSelectedCategory());
      String title = null;
      boolean goldCoinsDisabled = this.listener.getAddOnManager().getStoreInventory().isGoldCoinsDisabled();
      // With gold coins disabled, the title is the category description and no balance is set.
      // With gold coins enabled, the title stays null, the balance is shown and the price line
      // becomes clickable.
      if (goldCoinsDisabled) {
         title = this.listener.getSelectedCategory().getDescription();
      } else {
         int balance = this.listener.getContentManager().getAccount().getBalance();
         this.listener.getAddOnPreviewView().setGoldCoinsBalance(balance);
      }

      this.listener.getAddOnPreviewView().setPriceLineClickable(!goldCoinsDisabled);
      if (newState) {
         this.listener.getAddOnPreviewView().setItems(title, items);
      } else {
         this.listener.getAddOnPreviewView().setItems(title, items, select);
      }

   }

   public final void setListener(WardrobeScreen listener) {
      this.listener = listener;
   }
}
