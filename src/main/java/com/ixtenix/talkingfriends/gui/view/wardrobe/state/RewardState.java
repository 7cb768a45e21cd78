/*
 * Offers ways to earn gold coins. Entry -3 stores the calling state and an add-on waiting for
 * coins, builds the list of available rewards and shows it, and a pack click (action 11) starts
 * the matching reward flow. collectRewards decides which packs appear from the data manager's
 * packs, stored preferences and account flags. It also remembers the push and newsletter items so
 * onEvent can remove them when those rewards complete. When a balance event shows the pending
 * add-on is now affordable, it is bought and the state backs out.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.state;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.addon.AddOn;
import com.ixtenix.talkingfriends.events.EventListener;
import com.ixtenix.talkingfriends.gui.view.wardrobe.WardrobeScreen;
import com.ixtenix.talkingfriends.gui.view.wardrobe.model.GoldCoinsItem;
import com.ixtenix.talkingfriends.iap.IapPack;
import com.ixtenix.talkingfriends.offers.Offers;
import com.ixtenix.talkingfriends.state.machine.State;
import com.ixtenix.talkingfriends.vca.BalanceChangeEvent;
import com.ixtenix.talkingfriends.vca.RewardSource;
import com.ixtenix.ui.SystemUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

public final class RewardState extends State implements EventListener {
   private WardrobeScreen listener;
   /**
    * State that entered this one; the exits in handleAction return to it with action -2.
    */
   private State caller;
   /**
    * Items last built for the push and newsletter rewards, or null when not offered; they are kept
    * so their completion events can remove them.
    */
   private GoldCoinsItem pushPack;
   private GoldCoinsItem newsletterPack;
   /**
    * Add-on that started this flow; it is cleared on exit and after purchase so a later balance
    * change cannot buy it.
    */
   private AddOn pendingAddOn;

   @Override
   public final void handleAction(int id, Object data, State caller) {
      switch (id) {
      case -3:
         // data is the add-on to buy once the coins suffice.
         this.caller = caller;
         this.pendingAddOn = (AddOn)data;
         List rewards = this.collectRewards();
         // with only the offer wall available, skip the list
         if (rewards.size() == 1 && ((GoldCoinsItem)rewards.get(0)).getGoldCoinsPack() == RewardSource.OFFER) {
            this.listener.getAddOnEvents().changeState(this.listener.getImageSharingHelper(), -3);
            return;
         }

         this.listener.getBuyGCView().setPacks(rewards);
         break;
      case -2:
         // Back pressed here drops the pending add-on and returns to the caller.
         if (caller == this) {
            this.pendingAddOn = null;
            this.listener.getAddOnEvents().changeState(this.caller, id);
            return;
         }

         // Back from the image sharing helper: if the offer wall is the only reward, this list was
         // skipped on entry, so control returns to the caller as well.
         Assert.state(caller == this.listener.getImageSharingHelper(), "Invalid caller state " + caller);
         List rewardList = this.collectRewards();
         if (rewardList.size() == 1 && ((GoldCoinsItem)rewardList.get(0)).getGoldCoinsPack() == RewardSource.OFFER) {
            this.pendingAddOn = null;
            this.listener.getAddOnEvents().changeState(this.caller, id);
            return;
         }
         break;
      // Close also sends -2 to the caller, not -1, after dropping the pending add-on.
      case -1:
         this.pendingAddOn = null;
         Assert.state(caller == this, "Invalid caller state " + caller);
         this.listener.getAddOnEvents().changeState(this.caller, -2);
         return;
      case 11:
         Assert.state(caller == this, "Invalid caller state " + caller);
         GoldCoinsItem coinsItem = (GoldCoinsItem)data;
         RewardSource pack = coinsItem.getGoldCoinsPack();
         MainProxy mainProxy = this.listener.getMainProxy();
         switch (pack) {
         case FACEBOOK_LIKE:
            SharedPreferences sharedPreferences = mainProxy.getSharedPreferences("prefs", 0);
            // The Facebook like pack opens the link stored under fblIAP with request code 10, and
            // the pack is removed from the view at once.
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(sharedPreferences.getString("fblIAP", (String)null)));
            mainProxy.startActivityForResult(intent, 10);
            this.listener.getBuyGCView().removePack(coinsItem);
            return;
         case SUBSCRIBE_TO_NEWSLETTER:
            // The newsletter and push rewards open dialogs -5 and -3; their packs are removed
            // later by events -151 and -150.
            mainProxy.showDialog(-5);
            return;
         case SUBSCRIBE_TO_PUSH:
            mainProxy.showDialog(-3);
            return;
         case STACK:
         case POUCH:
         case BAG:
         case CHEST:
         case VAULT:
            // Coin packs are consumed through the offer provider.
            this.listener.getOfferProvider().consumePack(pack);
            return;
         case OFFER:
            // The offer wall fires action 12, and case 12 moves to the image sharing helper.
            this.listener.getAddOnEvents().fireAction(12);
            return;
         default:
            throw new IllegalStateException("Unknown gold coins pack " + pack);
         }
      case 12:
         Assert.state(caller == this, "Invalid caller state " + caller);
         this.listener.getAddOnEvents().changeState(this.listener.getImageSharingHelper(), -3);
         return;
      default:
         this.unknownAction(id, caller);
         break;
      }

      // Reached after an entry offering more than the offer wall, after a back from the helper
      // that stays here, or after an unknown action; the balance is refreshed before the view is
      // shown.
      int balance = this.listener.getContentManager().getAccount().getBalance();
      this.listener.getBuyGCView().setGoldCoinsBalance(balance);
      this.listener.showAddOns();
   }

   // builds the gold coin offers that are currently available
   private List<GoldCoinsItem> collectRewards() {
      // The push and newsletter items are reset, so they stay null unless this pass offers them.
      List<GoldCoinsItem> rewards = new LinkedList<>();
      pushPack = null;
      newsletterPack = null;
      Map<String, IapPack> iapPacks = this.listener.getDataManager().getPacks();
      if (!CollectionUtils.isEmpty(iapPacks)) {
         Context ctx = this.listener.getMainProxy();
         SharedPreferences sharedPreferences = ctx.getSharedPreferences("prefs", 0);

         for (IapPack pack : iapPacks.values()) {
            String packKey = pack.getId();
            // A key that maps to no RewardSource appears only as the offer wall, and only when it
            // matches the offers provider id ignoring case; that item carries no text or coin
            // amount.
            RewardSource packType = RewardSource.findByKey(ctx, packKey);
            GoldCoinsItem gcReward;
            if (packType != null) {
               switch (packType) {
               case FACEBOOK_LIKE:
                  // The Facebook like reward needs the account not yet rewarded for it and a
                  // stored fblIAP link.
                  if (!this.listener.getContentManager().getAccount().isFacebookLikeRewarded() && sharedPreferences.contains("fblIAP")) {
                     gcReward = this.createReward(packType);
                  } else {
                     gcReward = null;
                  }
                  break;
               case SUBSCRIBE_TO_NEWSLETTER:
                  // The newsletter reward needs the account not yet rewarded for it, a subscribed
                  // preference not equal to true, a stored subscription email and no active
                  // polling. A missing subscribed preference reads as true, so the reward is left
                  // out.
                  if (!this.listener.getContentManager().getAccount().isNewsletterRewarded() && !sharedPreferences.getString("subscribed", "true").equals("true") && sharedPreferences.contains("subscriptionEmail") && !this.listener.getOfferProvider().isPollingActive()) {
                     gcReward = this.newsletterPack = this.createReward(packType);
                  } else {
                     gcReward = null;
                  }
                  break;
               case SUBSCRIBE_TO_PUSH:
                  // The push reward needs the account not yet rewarded for it, SDK level 8 or
                  // above, telemetry enabled, notifications not yet enabled and a stored pnp
                  // preference.
                  if (!this.listener.getContentManager().getAccount().isPushRewarded() && Build.VERSION.SDK_INT >= 8 && TalkingFriendsApplication.getTelemetry().isEnabled() && !TalkingFriendsApplication.hasNotificationsEnabled(ctx) && sharedPreferences.contains("pnp")) {
                     gcReward = this.pushPack = this.createReward(packType);
                  } else {
                     gcReward = null;
                  }
                  break;
               case STACK:
               case POUCH:
               case BAG:
               case CHEST:
               case VAULT:
                  gcReward = null;
                  // A coin pack appears only while the data store is available and the provider
                  // gives a positive coin count; a count of 0 or null hides it. Its label comes
                  // from the provider's reward text.
                  if (this.listener.getMainProxy().getDataStore().isAvailable()) {
                     Integer gcPrice = this.listener.getOfferProvider().getRewardCoins(packType);
                     if (gcPrice != null && gcPrice > 0) {
                        String gcPriceString = this.listener.getOfferProvider().getRewardText(packType);
                        gcReward = new GoldCoinsItem(gcPriceString, gcPrice, packType);
                     }
                  }
                  break;
               default:
                  gcReward = null;
                  break;
               }
            } else if (!packKey.equalsIgnoreCase(Offers.provider.getProviderID())) {
               gcReward = null;
            } else {
               gcReward = new GoldCoinsItem((String)null, (Integer)null, RewardSource.OFFER);
            }

            // Items keep the iteration order of the packs map's values.
            if (gcReward != null) {
               rewards.add(gcReward);
            }
         }
      }

      return rewards;
   }

   /**
    * Returns null when the provider has no positive coin amount, so the pack is left out.
    */
   private GoldCoinsItem createReward(RewardSource packType) {
      Integer gcPrice = this.listener.getOfferProvider().getRewardCoins(packType);
      return gcPrice != null && gcPrice > 0 ? new GoldCoinsItem((String)null, gcPrice, packType) : null;
   }

   @Override
   public final void onEvent(int eventId, Object data) {
      if (this.isEntered()) {
         switch (eventId) {
         case -400:
            BalanceChangeEvent e = (BalanceChangeEvent)data;
            this.listener.getBuyGCView().setGoldCoinsBalance(e.getBalance());
            // buy the add-on that was waiting for coins once the balance covers it
            if (this.pendingAddOn != null && this.listener.getContentManager().canAfford(this.pendingAddOn)) {
               // Pending is cleared before buying, so a later balance event cannot buy the same
               // add-on again.
               AddOn addOn = this.pendingAddOn;
               this.pendingAddOn = null;
               this.listener.getAddOnManager().buy(addOn);
               if (addOn.getState().needsInstall() && SystemUtils.isNetworkAvailable(this.listener.getMainProxy())) {
                  this.listener.getAddOnManager().install(addOn);
               }

               // After the purchase, back action -2 leaves the reward list.
               this.listener.getAddOnEvents().fireAction(-2);
            }
            break;
         case -151:
            // Newsletter subscription completed: its pack is removed from the view and forgotten.
            this.listener.getBuyGCView().removePack(this.newsletterPack);
            this.newsletterPack = null;
            break;
         case -150:
            Boolean granted = (Boolean)data;
            // Push permission result: the pack is removed only when permission is granted.
            if (granted) {
               this.listener.getBuyGCView().removePack(this.pushPack);
               this.pushPack = null;
            }
         }
      }

   }

   public final void setListener(WardrobeScreen listener) {
      this.listener = listener;
   }
}
