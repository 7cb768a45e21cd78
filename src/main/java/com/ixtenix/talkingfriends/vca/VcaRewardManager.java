/*
 * Turns reward sources into gold coin credits and debits on VcaManager and shows each change as a
 * bubble. Rewards arrive from claim calls, the daily timer, billing history and the four event ids
 * registered in the constructor. applyRewardEvent, applyGrant and applySeizure either apply a
 * reward at once or, while the pack store or VcaManager is not ready, park it in pendingRewards
 * for processPendingRewards to retry. One-time like, newsletter and push rewards are guarded by
 * flags on the VcaAccount, which seizures clear. Bubbles are held while rewards are paused and
 * shown as one sum on resume.
 */
package com.ixtenix.talkingfriends.vca;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.android.vending.billing.Consts.PurchaseState;
import com.android.vending.billing.util.Base64;
import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.addon.AddOnManager;
import com.ixtenix.talkingfriends.billing.BillingManager;
import com.ixtenix.talkingfriends.billing.PurchaseStateChangeData;
import com.ixtenix.talkingfriends.events.ActivityResult;
import com.ixtenix.talkingfriends.events.EventBus;
import com.ixtenix.talkingfriends.events.EventListener;
import com.ixtenix.talkingfriends.iap.IapPackStore;
import com.ixtenix.ui.Bubble;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

/**
 * Awards Gold Coins to user.
 */
public class VcaRewardManager implements EventListener {

    static final String TAG = VcaRewardManager.class.getName();

    /**
     * While rewardsActive is false, notifyBalanceChanged adds each change to pendingBalance
     * instead of showing it.
     */
    private boolean rewardsActive = true;
    private int pendingBalance = 0;

    /**
     * Only one newsletter poller is tracked; each request code 9 result replaces a live one.
     */
    private BasePollingThread pollingThread;

    final EventBus eventBus;
    final Activity activity;
    private final BillingManager purchaseManager;
    final VcaManager vcaManager;
    private final IapPackStore iapPackManager;
    private final AddOnManager addOnManager;
    /**
     * Created lazily; the LinkedHashSet keeps parked rewards in arrival order for retries.
     */
    private Set<Object> pendingRewards;

    public VcaRewardManager(Activity activity, EventBus eventBus, BillingManager purchaseManager,
                            VcaManager vcaManager, IapPackStore iapPackManager, AddOnManager addOnManager) {
        this.activity = activity;
        this.eventBus = eventBus;
        this.purchaseManager = purchaseManager;
        this.vcaManager = vcaManager;
        this.iapPackManager = iapPackManager;
        this.addOnManager = addOnManager;

        Assert.notNull(activity, "activity must not be null");
        Assert.notNull(purchaseManager, "purchaseManager must not be null");
        Assert.notNull(vcaManager, "vcaManager must not be null");
        Assert.notNull(iapPackManager, "iapPackManager must not be null");
        Assert.notNull(addOnManager, "addOnManager must not be null");

        // These four ids are the only ones onEvent handles; any other id delivered to it throws
        // IllegalArgumentException.
        eventBus.addListener(-202, this);
        eventBus.addListener(-150, this);
        eventBus.addListener(-152, this);
        eventBus.addListener(-8, this);
    }

    /**
     * The apply methods return true only when they had to park the reward again. Every other
     * outcome, including a skipped one-time reward or a negative amount, removes it from the set.
     * An object of any other type throws IllegalArgumentException.
     */
    public final void processPendingRewards() {
        if (!CollectionUtils.isEmpty(pendingRewards)) {

            for (Iterator<Object> it = pendingRewards.iterator(); it.hasNext(); ) {
                boolean cancelPending;
                Object reward = it.next();

                if (reward instanceof GoldCoinsPackReward) {
                    cancelPending = applyRewardEvent((GoldCoinsPackReward) reward);

                } else if (reward instanceof GoldCoinsOfferReward) {
                    cancelPending = applyGrant((GoldCoinsOfferReward) reward);

                } else if (reward instanceof GoldCoinsPackSeizure) {
                    cancelPending = applySeizure((GoldCoinsPackSeizure) reward);

                } else {
                    throw new IllegalArgumentException("Unkown object " + reward);
                }

                if (!cancelPending) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Each purchase whose order id has no stored state, or a different one, goes through
     * onPurchaseStateChanged, and a null map replays all. An order stored as PURCHASED and still
     * PURCHASED is skipped, while an unknown order id is replayed.
     */
    public final void reconcilePurchases() {
        List<PurchaseStateChangeData> purchaseHistory = purchaseManager.getPurchaseHistory();
        if (!purchaseHistory.isEmpty()) {
            Map<String, PurchaseState> purchaseStates = vcaManager.getPurchaseStates();
            for (PurchaseStateChangeData it : purchaseHistory) {
                if (purchaseStates == null) {
                    onPurchaseStateChanged(it);
                } else {
                    PurchaseState prevPurchaseState = purchaseStates.get(it.getOrderId());
                    boolean isTheSame = prevPurchaseState != null && prevPurchaseState == it.getPurchaseState();
                    if (!isTheSame) {
                        onPurchaseStateChanged(it);
                    }
                }
            }
        }
    }

    /**
     * Display price of the pack key that the source resolves to for this activity.
     */
    public final String getRewardText(RewardSource rewardSource) {
        return iapPackManager.getPrice(rewardSource.resolveKey(activity));
    }

    /**
     * May be null, which the apply methods treat as nothing to award.
     */
    public final Integer getRewardCoins(RewardSource rewardSource) {
        return iapPackManager.getItemAmount(rewardSource.resolveKey(activity), "coins");
    }

    /**
     * Only starts the billing purchase; crediting happens in onPurchaseStateChanged when a
     * PURCHASED state arrives.
     */
    public final void consumePack(RewardSource rewardSource) {
        String packKey = rewardSource.resolveKey(activity);
        purchaseManager.purchaseItem(packKey);
    }

    /**
     * The return value is ignored because a parked reward already sits in pendingRewards.
     */
    public final void claimReward(RewardSource rewardSource) {
        applyRewardEvent(new GoldCoinsPackReward(rewardSource, null, null));
    }

    public final void claimOfferReward(String offerProviderId, int amount) {
        applyGrant(new GoldCoinsOfferReward(offerProviderId, amount));
    }

    /**
     * Unpausing here leaves pendingBalance untouched; only resumeRewards shows it, and the next
     * change shown while active clears it.
     */
    public final void setRewardsPaused(boolean paused) {
        rewardsActive = !paused;
    }

    /**
     * Shows the held sum as one bubble: +100 and -30 received while paused appear as "+70", and a
     * zero sum shows nothing.
     */
    public final void resumeRewards() {
        rewardsActive = true;
        notifyBalanceChanged(pendingBalance);
    }

    /**
     * Gives at most one DAILY reward per call once 18 hours (64,800,000 ms) have passed since the
     * stored time, and the first call only stores the time. After 20 hours, rewardCount is 1, the
     * reward is applied and the time is reset to now. After 40 hours, rewardCount is 2 but still
     * only one reward is given. Under 18 hours, or with a clock earlier than the stored time, it
     * returns without updating the time. The time is updated even when the reward is parked.
     */
    public final void grantDailyReward() {
        SharedPreferences prefs = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        long lastRewardMs = prefs.getLong("lastDailyGcRewardMs", 0);
        long currentMs = System.currentTimeMillis();

        if (lastRewardMs > 0) {
            long intervalMs = 18L * 3600L * 1000L;
            long rewardCount = (currentMs - lastRewardMs) / intervalMs;
            if (rewardCount <= 0) {
                return;
            }

            RewardSource rewardSource = RewardSource.DAILY;
            applyRewardEvent(new GoldCoinsPackReward(rewardSource, null, null));
        }

        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putLong("lastDailyGcRewardMs", currentMs);
        prefsEditor.commit();
    }

    /* Check if the back-end adjusted the VCA balance.
     */
    public final void checkBackendAdjust() {

        // Fetching GRID SharedPrefs.
        SharedPreferences prefs = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        String balanceAndStock = prefs.getString("balanceAndStock", null);

        if (balanceAndStock == null) {
            Log.d(TAG, "No VCA account in GRID");
        } else {
            // Parse adjustment from GRID JSON.
            int gcAdjust;
            // A missing "gcAdjust" key or unreadable JSON ends the check silently.
            try {
                JSONObject json = new JSONObject(balanceAndStock);
                gcAdjust = json.getInt("gcAdjust");
            } catch (Exception e) {
                return;
            }

            // A non-zero value of either sign is credited only later, through GcAdjustCallback,
            // not here.
            if (gcAdjust != 0) {
                GcAdjustCallback callback = new GcAdjustCallback(this, gcAdjust);
                vcaManager.syncAndSave(callback);
            }
        }
    }

    @Override
    public final void onEvent(int eventId, Object data) {
        switch (eventId) {
            case -8:
                // Request code 9 starts newsletter polling after cancelling any live poller,
                // request code 10 applies the like reward at once, and other codes are ignored.
                ActivityResult result = (ActivityResult) data;
                if (result.getRequestCode() == 9) {
                    // Start polling to see if the user subscribed to the newsletter
                    if (pollingThread != null && !pollingThread.isCancelled()) {
                        pollingThread.cancel();
                        pollingThread = null;
                    }
                    pollingThread = new SubscriptionPoller(this);
                    pollingThread.start();
                    eventBus.postDefaultEvent();

                } else if (result.getRequestCode() == 10) {
                    // Drop into facebook like rewarding directly
                    RewardSource rewardSource = RewardSource.FACEBOOK_LIKE;
                    applyRewardEvent(new GoldCoinsPackReward(rewardSource, null, null));
                }
                break;

            case -202:
                PurchaseStateChangeData purchaseState = (PurchaseStateChangeData) data;
                onPurchaseStateChanged(purchaseState);
                break;

            // The "subscribed" preference is written for both outcomes, and syncSubscriptionState
            // later compares it with the account's newsletter flag.
            case -152:
                boolean subscribed = (Boolean) data;
                if (subscribed) {
                    RewardSource rewardSource = RewardSource.SUBSCRIBE_TO_NEWSLETTER;
                    applyRewardEvent(new GoldCoinsPackReward(rewardSource, null, null));

                } else {
                    RewardSource rewardSource = RewardSource.SUBSCRIBE_TO_NEWSLETTER;
                    applySeizure(new GoldCoinsPackSeizure(rewardSource));
                }
                SharedPreferences prefs = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("subscribed", subscribed + "");
                editor.commit();
                break;

            // Works like the newsletter case but stores no preference.
            case -150:
                subscribed = (Boolean) data;
                if (subscribed) {
                    RewardSource rewardSource = RewardSource.SUBSCRIBE_TO_PUSH;
                    applyRewardEvent(new GoldCoinsPackReward(rewardSource, null, null));
                } else {
                    RewardSource rewardSource = RewardSource.SUBSCRIBE_TO_PUSH;
                    applySeizure(new GoldCoinsPackSeizure(rewardSource));
                }
                break;

            default:
                throw new IllegalArgumentException("Unknown eventId " + eventId);
        }
    }

    /**
     * Only items whose id maps to a RewardSource are handled, and only PURCHASED credits coins.
     * The receipt is a JSON string of order id, state and purchase time, passed through Base64.a
     * and stored with the credit.
     */
    private void onPurchaseStateChanged(PurchaseStateChangeData purchaseState) {
        // Process purchase state change.
        String key = purchaseState.getItemId();
        RewardSource rewardSource = RewardSource.findByKey(activity, key);
        if (rewardSource != null) {
            Log.d(TAG, "Gold coins purchase state change: " + purchaseState);
            // Create fake receipt JSON.
            String receipt = "{ \"store\": \"Google\", \"orderId\": \"" + purchaseState.getOrderId()
                    + "\", \"purchaseState\": \"" + purchaseState.getPurchaseState()
                    + "\", \"ts\": \"" + purchaseState.getPurchaseTime() + "\" }";
            String receiptData = Base64.a(receipt.getBytes());
            switch (purchaseState.getPurchaseState()) {
                case PURCHASED:
                    GoldCoinsPackReward event = new GoldCoinsPackReward(rewardSource, receiptData, purchaseState);
                    applyRewardEvent(event);
                    break;

                case CANCELED:
                case REFUNDED:
                default:
                    break;
            }
        }
    }

    /**
     * Skips the pack store check because the amount is given. A negative amount is dropped
     * (false), an unloaded VcaManager parks the grant (true), and otherwise the coins are credited
     * under the provider id.
     */
    private boolean applyGrant(GoldCoinsOfferReward grant) {
        int amount = grant.getAmount();
        if (amount < 0) {
            return false;
        } else {
            if (!vcaManager.isLoaded()) {
                // Hopefully prefs and receipts are loaded on next retry.
                if (pendingRewards == null) {
                    pendingRewards = new LinkedHashSet<>();
                }
                pendingRewards.add(grant);
                return true;

            } else {
                // Add gold coins to VCA.
                vcaManager.creditGcWithNote(grant.getOfferProviderId(), null, amount);
                notifyBalanceChanged(amount);
                return false;
            }
        }
    }

    /**
     * Returns true only when the reward was parked. A null or negative coin amount, an already
     * granted one-time reward or a successful credit all return false.
     */
    private boolean applyRewardEvent(GoldCoinsPackReward goldCoinsPackReward) {
        boolean cancelPending = false;
        if (!iapPackManager.isReady() || !vcaManager.isLoaded()) {
            // Hopefully prefs and receipts are loaded on next retry.
            if (pendingRewards == null) {
                pendingRewards = new LinkedHashSet<>();
            }
            pendingRewards.add(goldCoinsPackReward);
            cancelPending = true;

        } else {
            // Translate pack source into gold coins.
            RewardSource rewardSource = goldCoinsPackReward.getGoldCoinsPack();
            Integer amount = getRewardCoins(rewardSource);
            if (amount == null || amount < 0) {
                return false;

            } else {
                // Add gold coins to VCA.
                String gcId = rewardSource.resolveKey(activity);
                String receiptData = goldCoinsPackReward.getReceiptData();
                // DAILY and PUSH credit freely, paid packs also raise the purchased total, and
                // like, newsletter and push subscription credit only once each; any other source
                // throws IllegalArgumentException.
                switch (rewardSource) {
                    case DAILY:
                    case PUSH:
                        vcaManager.creditGcWithNote(gcId, receiptData, amount);
                        break;

                    case STACK:
                    case POUCH:
                    case BAG:
                    case CHEST:
                    case VAULT:
                        vcaManager.creditPurchasedGc(gcId, receiptData, goldCoinsPackReward.getPurchaseData(), amount);
                        break;

                    case FACEBOOK_LIKE:
                        // The flag is set before crediting, so the account passed to
                        // saveTransaction already carries it; a second claim returns false with no
                        // coins.
                        if (!vcaManager.getAccount().isFacebookLikeRewarded()) {
                            vcaManager.getAccount().setFacebookLikeRewarded(true);

                        } else {
                            return false;
                        }
                        vcaManager.creditGcWithNote(gcId, receiptData, amount);
                        break;

                    case SUBSCRIBE_TO_NEWSLETTER:
                        if (!vcaManager.getAccount().isNewsletterRewarded()) {
                            vcaManager.getAccount().setNewsletterRewarded(true);

                        } else {
                            return false;
                        }
                        vcaManager.creditGcWithNote(gcId, receiptData, amount);
                        break;

                    case SUBSCRIBE_TO_PUSH:
                        if (!vcaManager.getAccount().isPushRewarded()) {
                            vcaManager.getAccount().setPushRewarded(true);

                        } else {
                            return false;
                        }
                        vcaManager.creditGcWithNote(gcId, receiptData, amount);
                        break;

                    default:
                        throw new IllegalArgumentException("Unknown gold coins pack " + rewardSource);
                }

                Log.d(TAG, "Rewarded " + amount + " gold coins from " + goldCoinsPackReward);
                notifyBalanceChanged(amount);
                return false;
            }

        }
        return cancelPending;
    }

    /**
     * Reverse of applyRewardEvent for paid packs and subscriptions, with the same parking and
     * return rules. Sources without a case here throw IllegalArgumentException.
     */
    private boolean applySeizure(GoldCoinsPackSeizure seizure) {
        boolean cancelPending = false;
        if (!iapPackManager.isReady() || !vcaManager.isLoaded()) {
            // Hopefully prefs and receipts are loaded on next retry.
            if (pendingRewards == null) {
                pendingRewards = new LinkedHashSet<Object>();
            }
            pendingRewards.add(seizure);
            cancelPending = true;

        } else {
            // Translate pack source into gold coins.
            RewardSource source = seizure.getGoldCoinsPack();
            Integer amount = getRewardCoins(source);
            if (amount == null || amount < 0) {
                return false;

            } else {
                // If balance is lower, seize the difference from add-ons.
                VcaAccount account = vcaManager.getAccount();
                int balance = account.getBalance();
                // When the balance cannot cover the amount, the shortfall is first taken from
                // add-ons: with a balance of 30 and an amount of 100, seize gets 70 before 100 is
                // debited.
                if (balance < amount) {
                    int difference = amount - balance;
                    addOnManager.seize(difference);
                }

                // Remove gold coins from VCA.
                String gcId = source.resolveKey(activity);
                switch (source) {
                    case STACK:
                    case POUCH:
                    case BAG:
                    case CHEST:
                    case VAULT:
                        vcaManager.debitRefundedGc(gcId, null, null, amount);
                        break;

                    case SUBSCRIBE_TO_NEWSLETTER:
                        if (vcaManager.getAccount().isNewsletterRewarded()) {
                            vcaManager.getAccount().setNewsletterRewarded(false);

                        } else {
                            return false;
                        }
                        vcaManager.debitGc(gcId, amount);
                        break;

                    case SUBSCRIBE_TO_PUSH:
                        if (vcaManager.getAccount().isPushRewarded()) {
                            vcaManager.getAccount().setPushRewarded(false);

                        } else {
                            return false;
                        }
                        vcaManager.debitGc(gcId, amount);
                        break;

                    default:
                        throw new IllegalArgumentException("Unknown gold coins pack " + source);
                }

                Log.d(TAG, "Seized " + amount + " gold coins with " + source);
                // Negated so the bubble shows the loss, for example "-100".
                notifyBalanceChanged(-amount);
                return false;
            }
        }
        return cancelPending;
    }

    /**
     * Zero changes are ignored. While active, any held sum is cleared and diff is shown in a
     * persistent bubble with a sign and grouping, so 1500 becomes "+1,500" under a comma-grouping
     * locale. While paused, diff is added to pendingBalance.
     */
    void notifyBalanceChanged(int diff) {
        if (diff != 0) {
            if (!rewardsActive) {
                // Hold change for later.
                pendingBalance = pendingBalance + diff;

            } else {
                // Pop a message.
                pendingBalance = 0;
                String msg = String.format("%+,d", diff);
                Bubble bubble = new Bubble(activity);
                bubble.addText(msg);
                bubble.persistent = true;

                MainProxy.engineHelper.enqueue(bubble);
            }
        }
    }

    /**
     * Turns false once SubscriptionPoller sets its cancel flag at the end of its loop.
     */
    public final boolean isPollingActive() {
        return pollingThread != null && !pollingThread.isCancelled();
    }

    /**
     * Aligns the account's newsletter and push flags with outside state by firing -152 or -150,
     * which onEvent turns into a grant or a seizure. Newsletter state comes from the "subscribed"
     * preference. Push counts as on only with telemetry enabled, SDK 8 or later and notifications
     * enabled. Nothing fires when flag and state agree, and a loaded account is required.
     */
    public final void syncSubscriptionState() {
        SharedPreferences prefs = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        String subscribedStr = prefs.getString("subscribed", "false");
        if (subscribedStr.equals("true")) {
            if (!vcaManager.getAccount().isNewsletterRewarded()) {
                eventBus.fireEventWithData(-152, true);
            }

        } else if (vcaManager.getAccount().isNewsletterRewarded()) {
            eventBus.fireEventWithData(-152, false);
        }

        if (TalkingFriendsApplication.getTelemetry().isEnabled() && Build.VERSION.SDK_INT >= 8
                && TalkingFriendsApplication.hasNotificationsEnabled(activity)) {
            if (!vcaManager.getAccount().isPushRewarded()) {
                eventBus.fireEventWithData(-150, true);
            }

        } else if (vcaManager.getAccount().isPushRewarded()) {
            eventBus.fireEventWithData(-150, false);
        }
    }
}
