/*
 * Keeps the gold coin account and the set of owned add-on ids in memory. Each balance-changing
 * method follows the same steps: capture the old balance, change the account and stock, log a
 * VcaTransaction through VcaSaveStateHelper, then fire event -400 with a BalanceChangeEvent.
 * setEventBus and setStoreInventory must run before init, and init before loadState. Until
 * loadState has filled both account and addOnStock, isLoaded is false and the balance methods,
 * which dereference account, cannot run. Loading prefers the helper's stored records and falls
 * back to a JSON string in shared preferences.
 */
package com.ixtenix.talkingfriends.vca;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Pair;

import com.android.vending.billing.Consts.PurchaseState;
import com.ixtenix.funnetworks.util.JsonUtils;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.addon.AddOn;
import com.ixtenix.talkingfriends.addon.AddOnUrlBuilder;
import com.ixtenix.talkingfriends.billing.PurchaseStateChangeData;
import com.ixtenix.talkingfriends.events.EventBus;
import com.ixtenix.talkingfriends.feedback.Feedback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

/**
 * Manages virtual gold coin account (VCA). Handles crediting and debiting of
 * gold coins and the add-on stock.
 */
public class VcaManager {

    private static final String TAG = VcaManager.class.getName();

    private final Context context;
    private EventBus eventBus;
    private AddOnUrlBuilder storeInventory;

    /**
     * Created by init and null before it, so every load and save depends on init having run.
     */
    private VcaSaveStateHelper persistence;

    /**
     * account and addOnStock stay null until loadState fills them; isLoaded reports whether both
     * are set.
     */
    private VcaAccount account;
    private NonBlankStringSet addOnStock;

    public VcaManager(Context context) {
        this.context = context;
    }

    /**
     * Spring's Assert.notNull throws IllegalArgumentException if either setter was skipped; the
     * helper is built before the checks.
     */
    public final void init() {
        persistence = new VcaSaveStateHelper(context);

        Assert.notNull(eventBus, "eventBus must not be null");
        Assert.notNull(storeInventory, "storeInventory must not be null");
    }

    public final void loadState() {
        // Loads only when the store inventory has a base URL and at least one part is missing, and
        // then reloads both parts. Without a base URL the manager stays unloaded, so
        // VcaRewardManager parks its rewards.
        if (storeInventory.hasBaseUrl() && (account == null || addOnStock == null)) {

            // Load local VCA account.
            account = loadAccountFromPrefs();
            // A missing or unreadable account starts from a default VcaAccount instead of staying
            // null.
            if (account == null) {
                account = new VcaAccount();
            }

            // Load local stock.
            addOnStock = loadAddOnStockFromPrefs();
            if (addOnStock == null) {
                addOnStock = new NonBlankStringSet();
            }
        }
    }

    /**
     * Debits the full price, adds the id to stock and logs an "addon-p" transaction with the
     * negated price, so a price of 50 lowers the balance by 50 and logs -50. No affordability
     * check is made here; canAfford answers that separately.
     */
    public final void purchaseAddOn(AddOn addOn) {
        // Remember old balance.
        int oldBalance = account.getBalance();

        // Debit account by add-on price.
        int price = addOn.getPrice();
        account.debit(price);

        // Add add-on to stock.
        String addOnId = addOn.getId();
        addOnStock.add(addOnId);

        // Log debit transaction.
        VcaTransaction debitTx = new VcaTransaction(addOnId, "addon-p", -price);
        persistence.saveTransaction(account, addOnStock, debitTx, null, null);

        // Notify balance changed.
        notifyBalance(oldBalance);
    }

    /**
     * Credits calculateReturnPrice rather than the purchase price and logs it as a positive
     * "addon-r" transaction while removing the id from stock.
     */
    public final void returnAddOn(AddOn addOn) {
        // Remember old balance.
        int oldBalance = account.getBalance();

        // Credit account by add-on price.
        int returnPrice = addOn.calculateReturnPrice();
        account.credit(returnPrice);

        // Remove add-on from stock.
        String addOnId = addOn.getId();
        addOnStock.remove(addOnId);

        // Log credit transaction.
        VcaTransaction creditTx = new VcaTransaction(addOnId, "addon-r", returnPrice);
        persistence.saveTransaction(account, addOnStock, creditTx, null, null);

        // Notify balance changed.
        notifyBalance(oldBalance);
    }

    /**
     * Converts each add-on back into coins at its price and tags it "addon-lf". An empty
     * collection changes, saves and fires nothing. All transactions go through one saveAll and one
     * event is fired, so add-ons priced 10, 20 and 30 yield a single event from old to old + 60.
     */
    public final void grantAddOns(Collection<AddOn> addOns) {
        // For each add-on, credit as undeclared gold coins.
        if (!addOns.isEmpty()) {

            // Remember old balance.
            int oldBalance = account.getBalance();

            List<VcaTransaction> legacyTxes = new ArrayList<VcaTransaction>(addOns.size());
            for (AddOn addOn : addOns) {

                // Credit account by old add-on price.
                int legacyPrice = addOn.getPrice();
                account.credit(legacyPrice);

                // Remove add-on from stock.
                String addOnId = addOn.getId();
                addOnStock.remove(addOnId);

                VcaTransaction legacyTx = new VcaTransaction(addOnId, "addon-lf", legacyPrice);
                legacyTxes.add(legacyTx);

            }

            // Log legacy transactions.
            persistence.saveAll(account, addOnStock, legacyTxes, null, null);

            // Notify balance changed only once for all add-ons.
            notifyBalance(oldBalance);
        }
    }

    /**
     * Credit a single add-on as undeclared gold coins.
     *
     * @param addOn add-on to convert into gold coins
     */
    public final void grantAddOn(AddOn addOn) {
        // Remember old balance.
        int oldBalance = account.getBalance();

        // Credit account by old add-on price.
        int legacyPrice = addOn.getPrice();
        account.credit(legacyPrice);

        // Remove add-on from stock.
        String addOnId = addOn.getId();
        addOnStock.remove(addOnId);

        // Log legacy transaction.
        VcaTransaction legacyTx = new VcaTransaction(addOnId, "addon-lf", legacyPrice);
        // Same steps as one iteration of grantAddOns, but saved with saveTransaction and announced
        // by its own event.
        persistence.saveTransaction(account, addOnStock, legacyTx, null, null);

        // Notify balance changed.
        notifyBalance(oldBalance);
    }

    /**
     * Used for bought coin packs. Besides the balance, it raises the purchased total through
     * account.purchased and keeps the billing data with the transaction. gcId must contain text,
     * or Assert.hasText throws IllegalArgumentException.
     */
    public final void creditPurchasedGc(String gcId, String gcReceipt, PurchaseStateChangeData purchaseData, int amount) {
        Assert.hasText(gcId, "gcId must not be empty");

        // Remember old balance.
        int oldBalance = account.getBalance();

        account.credit(amount);
        account.purchased(amount);

        // Log credit transaction.
        VcaTransaction creditTx = new VcaTransaction(gcId, "gc", amount);
        // A receipt is attached only when gcReceipt is non-null with non-whitespace text.
        VcaReceipt receipt = StringUtils.hasText(gcReceipt) ? new VcaReceipt(gcReceipt) : null;
        persistence.saveTransaction(account, addOnStock, creditTx, receipt, purchaseData);

        // Notify balance changed.
        notifyBalance(oldBalance);
    }

    /**
     * Free credit that may carry a receipt string; unlike creditPurchasedGc, it leaves the
     * purchased total alone and stores no purchase data.
     */
    public final void creditGcWithNote(String gcId, String gcReceipt, int amount) {
        Assert.hasText(gcId, "gcId must not be empty");

        // Remember old balance.
        int oldBalance = account.getBalance();

        account.credit(amount);

        // Log credit transaction.
        VcaTransaction creditTx = new VcaTransaction(gcId, "gc", amount);
        VcaReceipt receipt = StringUtils.hasText(gcReceipt) ? new VcaReceipt(gcReceipt) : null;
        persistence.saveTransaction(account, addOnStock, creditTx, receipt, null);

        // Notify balance changed.
        notifyBalance(oldBalance);
    }

    /**
     * Plainest credit, with no receipt and no purchase data; GcAdjustCallback uses it with the id
     * "gcAdjust".
     */
    public final void creditGc(String gcId, int amount) {
        Assert.hasText(gcId, "gcId must not be empty");

        // Remember old balance.
        int oldBalance = account.getBalance();

        account.credit(amount);

        // Log credit transaction.
        VcaTransaction creditTx = new VcaTransaction(gcId, "gc", amount);
        persistence.saveTransaction(account, addOnStock, creditTx, null, null);

        // Notify balance changed.
        notifyBalance(oldBalance);
    }

    public final void setEventBus(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    /**
     * Saves account and stock, then passes the callback to clearState; this method never calls the
     * callback itself.
     */
    public final void syncAndSave(Feedback<Void> adjustCallback) {
        // Save local state, then hand the callback over.
        persistence.save(account, addOnStock);
        persistence.clearState(adjustCallback);
    }

    /**
     * The new balance is read after the change, so every caller must capture oldBalance before
     * mutating the account.
     */
    private void notifyBalance(int oldBalance) {
        // Fire event.
        BalanceChangeEvent event = new BalanceChangeEvent(account.getBalance(), oldBalance);
        eventBus.fireEventWithData(-400, event);
    }

    public final void setStoreInventory(AddOnUrlBuilder storeInventory) {
        this.storeInventory = storeInventory;
    }

    /**
     * Reverse of creditPurchasedGc: debits i, adds it to the refunded total and logs a "gc"
     * transaction of -i with optional receipt and purchase data.
     */
    public final void debitRefundedGc(String purchaseKey, String gcReceipt, PurchaseStateChangeData purchaseData, int i) {
        Assert.hasText(purchaseKey, "gcId must not be empty");

        int oldBalance = this.account.getBalance();

        this.account.debit(i);
        this.account.refunded(i);

        VcaTransaction debitTransaction = new VcaTransaction(purchaseKey, "gc", -i);
        VcaReceipt receipt = StringUtils.hasText(gcReceipt) ? new VcaReceipt(gcReceipt) : null;
        this.persistence.saveTransaction(this.account, this.addOnStock, debitTransaction, receipt, purchaseData);

        notifyBalance(oldBalance);
    }

    /**
     * Debits i and logs a "gc" transaction of -i with no receipt, leaving the refunded total
     * alone.
     */
    public final void debitGc(String gcId, int i) {
        Assert.hasText(gcId, "gcId must not be empty");

        int oldBalance = this.account.getBalance();

        this.account.debit(i);

        VcaTransaction debitTransaction = new VcaTransaction(gcId, "gc", -i);
        this.persistence.saveTransaction(this.account, this.addOnStock, debitTransaction, null, null);

        notifyBalance(oldBalance);
    }

    /**
     * Requires a loaded account; only the add-on price is checked.
     */
    public final boolean canAfford(AddOn addOn) {
        return this.account.canDebit(addOn.getPrice());
    }

    /**
     * Returns null when neither source yields an account, which lets loadState fall back to a
     * default.
     */
    private VcaAccount loadAccountFromPrefs() {
        VcaAccount account;

        Pair<VcaAccount, Boolean> hashResult = persistence.loadAccount();
        // A null pair means the helper has nothing stored, so the legacy JSON under
        // "balanceAndStock" in the "prefs" file is parsed instead.
        if (hashResult == null) {
            Log.d(TAG, "Parsing VCA account from GRID");

            SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
            String balanceAndStock = prefs.getString("balanceAndStock", null);
            if (balanceAndStock == null) {
                Log.d(TAG, "No VCA account in GRID");
                return null;
            }

            // A missing key or wrong type in any field throws, so one bad field discards the whole
            // legacy account.
            try {
                JSONObject json = new JSONObject(balanceAndStock);

                int gcBalance = json.getInt("gcBalance");
                int gcTotalPurchased = json.getInt("gcTotalPurchased");
                boolean fblrd = json.getBoolean("fbLikeRewarded");
                boolean nlrd = json.getBoolean("newsletterRewarded");
                boolean prd = json.getBoolean("pushRewarded");

                account = new VcaAccount(gcBalance, gcTotalPurchased, fblrd, nlrd, prd);

            } catch (Exception e) {
                Log.e(TAG, "Cannot unmarshall balance " + balanceAndStock, e);
                return null;
            }

        } else {
            account = hashResult.first;
            // An account whose check flag is false is still used; the mismatch is only logged and
            // recorded as a receipt through reportHash.
            if (!hashResult.second) {
                Log.e(TAG, "VCA account hash mismatch");
                reportHash("UkVDRUlQVEhBU0gyMDI=");
            }
        }

        // Account contents reach the log only when sharing is enabled.
        if (TalkingFriendsApplication.isSharingEnabled()) {
            Log.d(TAG, account.toString());
        }
        return account;
    }

    /**
     * Mirrors loadAccountFromPrefs for the stock, reading the "addOnStock" array from the same
     * legacy JSON and keeping a mismatched stock after recording it.
     */
    private NonBlankStringSet loadAddOnStockFromPrefs() {
        NonBlankStringSet addOnStock;

        Pair<NonBlankStringSet, Boolean> hashResult = persistence.loadAddOns();
        if (hashResult == null) {
            Log.d(TAG, "Parsing add-on stock from GRID");

            SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
            String balanceAndStock = prefs.getString("balanceAndStock", null);
            if (balanceAndStock == null) {
                Log.d(TAG, "No add-on stock in GRID");
                return null;
            }

            try {
                JSONObject json = new JSONObject(balanceAndStock);
                String[] addOnIds = JsonUtils.getStringArray(json, "addOnStock");
                addOnStock = new NonBlankStringSet(addOnIds);

            } catch (Exception e) {
                Log.e(TAG, "Cannot unmarshall add-on stock " + balanceAndStock, e);
                return null;
            }

        } else {
            addOnStock = hashResult.first;
            if (!hashResult.second) {
                Log.e(TAG, "Add-on stock hash mismatch");
                reportHash("UkVDRUlQVEhBU0gyMDI=");
            }
        }

        if (TalkingFriendsApplication.isSharingEnabled()) {
            Log.d(TAG, addOnStock.toString());
        }
        return addOnStock;
    }

    /**
     * Starts the helper's periodic sync and writes nothing itself in this call.
     */
    public final void saveState() {
        persistence.startPeriodicSync();
    }

    public final void reportPurchaseHash() {
        reportHash("UkVDRUlQVEhBU0gyMDM=");
    }

    /**
     * Stores the given constant as a standalone VcaReceipt through saveReceipt, outside any
     * transaction.
     */
    private void reportHash(String arg0) {
        VcaReceipt prefsRcpt = new VcaReceipt(arg0);
        persistence.saveReceipt(prefsRcpt);
    }

    /**
     * VcaRewardManager.reconcilePurchases looks these up by order id and replays every purchase
     * when the map is null.
     */
    public final Map<String, PurchaseState> getPurchaseStates() {
        return persistence.loadPurchaseStates();
    }

    public final boolean isLoaded() {
        return account != null && addOnStock != null;
    }

    /**
     * Returns the live account; VcaRewardManager sets reward flags on it directly, and they travel
     * with the next save that passes the account.
     */
    public final VcaAccount getAccount() {
        return account;
    }

    public final NonBlankStringSet getAddOnStock() {
        return addOnStock;
    }

}
