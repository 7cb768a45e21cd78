package com.ixtenix.talkingfriends.vca;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.util.Pair;

import com.android.vending.billing.Consts;
import com.ixtenix.talkingfriends.billing.PurchaseStateChangeData;
import com.ixtenix.talkingfriends.feedback.Feedback;
import com.ixtenix.talkingfriends.feedback.HandlerFeedback;
import com.ixtenix.talkingfriends.vca.db.VcaDatabase;
import com.ixtenix.ui.SystemUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.springframework.util.Assert;

/**
 * Helper class that batches account state updates. Uses a HandlerThread.
 * 
 * VCA transactions are aggregated into a batch. The actual final state
 * resides in the DAO.
 */
public class VcaSaveStateHelper {

	static final String TAG = VcaSaveStateHelper.class.getName();

	final Context context;

	final Handler handler;

	final VcaDatabase store;

	final DefaultHttpClient httpClient;

	/**
	 * Posted 60 s after each write task finishes; every entry point removes it first so a pending
	 * close does not fire ahead of newly queued work.
	 */
	final Runnable closeTask;

	private Runnable periodicTask;

	/**
	 * Starts a dedicated background-priority thread. Async tasks run there one at a time in post
	 * order, so queued writes never overlap.
	 */
	public VcaSaveStateHelper(Context context) {
		this.context = context;
		Assert.notNull(context, "context must not be null");

		// create handler thread
		HandlerThread thread = new HandlerThread("VcaSaveStateHelper",
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		Looper looper = thread.getLooper();
		handler = new Handler(looper);

		// create store
		this.store = new VcaDatabase(context, SystemUtils.getUdid(context));

		// prepare HTTP client
		BasicHttpParams httpParams = new BasicHttpParams();
		// 30 s to connect and 30 s of socket inactivity before a sync request fails.
		HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
		this.httpClient = new DefaultHttpClient(httpParams);

		// prepare tasks
		this.closeTask = new CloseCacheTask(this);
	}

	/**
	 * Updates local state.
	 * 
	 * @param newAccount
	 *            account with new values
	 * @param newAddOns
	 *            new add-ons bought by the user
	 */
	public final void save(VcaAccount newAccount, NonBlankStringSet newAddOns) {
		// Writes account and add-ons only; no transaction, receipt or processed-purchase rows are
		// added.
		saveAll(newAccount, newAddOns, (Collection<VcaTransaction>) null,
				(VcaReceipt) null, (PurchaseStateChangeData) null);
	}

    /**
     * Updates local state by appending a new VCA transaction and a purchase
     * receipt.
     * 
     * @param newAccount
     *            account with new values
     * @param newAddOns
     *            new add-ons bought by the user
     * @param newTransaction
     *            new VCA transaction
     * @param newReceipt
     *            new Android IAP receipt
     * @param newPurchase
     *            new Android IAP purchase with product type and state
     */
    public final void saveTransaction(VcaAccount newAccount,
            NonBlankStringSet newAddOns, VcaTransaction newTransaction,
            VcaReceipt newReceipt, PurchaseStateChangeData newPurchase) {
		// Null is rejected here, although saveAll itself accepts a null collection.
		Assert.notNull(newTransaction, "newTransaction must not be null");
        saveAll(newAccount, newAddOns, Collections.singletonList(newTransaction),
                newReceipt, newPurchase);
	}

    /**
     * Updates local state by appending new VCA transactions and purchase
     * receipts.
     * 
     * @param newAccount
     *            account with new values
     * @param newAddOns
     *            new add-ons bought by the user
     * @param newTransactions
     *            new VCA transactions to append; can be null to add none
     * @param newReceipt
     *            new Android IAP receipt
     * @param newPurchase
     *            new Android IAP purchase with product type and state
     */
    public final void saveAll(VcaAccount newAccount,
            NonBlankStringSet newAddOns,
            Collection<VcaTransaction> newTransactions,
            VcaReceipt newReceipt,
            PurchaseStateChangeData newPurchase) {

        // cancel pending close task
        handler.removeCallbacks(closeTask);

        // update account async
        VcaAccount accountCopy = new VcaAccount(newAccount);
        // Account and add-ons are passed as new instances built from the arguments before queuing;
        // transactions, receipt and purchase are passed as given.
        NonBlankStringSet addOnsCopy = new NonBlankStringSet(newAddOns);
        SaveAccountTask update = new SaveAccountTask(this, accountCopy, addOnsCopy,
                newTransactions, newReceipt, newPurchase);
        handler.post(update);
	}

	/**
	 * Saves an IAP receipt.
	 * 
	 * @param newReceipt
	 *            new Android IAP receipt
	 */
	public final void saveReceipt(VcaReceipt newReceipt) {
		// cancel pending close task
		handler.removeCallbacks(closeTask);

		// update receipt async
		SaveReceiptTask task = new SaveReceiptTask(this, newReceipt);
		handler.post(task);
	}

	/**
	 * Loads the account synchronously.
	 * 
	 * @return account and a Boolean flag
	 */
	public final Pair<VcaAccount, Boolean> loadAccount() {
		// Runs on the calling thread, not the handler thread, with force set to true.
		return store.runInTransaction(new LoadAccountTask(this, true));
	}

	/**
	 * Loads the add-ons synchronously.
	 * 
	 * @return addOns and a Boolean flag
	 */
	public final Pair<NonBlankStringSet, Boolean> loadAddOns() {
		return store.runInTransaction(new LoadAddOnsTask(this, true));
	}

	/**
	 * Loads the processed purchases states synchronously.
	 * 
	 * @return map whose keys are order IDs and values are {@link Consts.PurchaseState}
	 *         instances
	 */
	public final Map<String, Consts.PurchaseState> loadPurchaseStates() {
		return store.runInTransaction(new LoadPurchaseStatesTask(this));
	}

	/**
	 * Sends the local state to the backend synchronously.
	 * 
	 * @return true if the state was sent
	 */
	final boolean sync(boolean onlyIfChanged, SaveMode mode) {
		// A null task result counts as false; a send failure surfaces as VcaException.
		return Boolean.TRUE.equals(store.runInTransaction(new SaveStateTask(this, onlyIfChanged, mode)));
	}

	/**
	 * Clears the local state.
	 * 
	 * @param callback
	 *            callback handed to the task
	 */
	public final void clearState(Feedback<Void> callback) {
		HandlerFeedback<Void> finish = new HandlerFeedback<Void>(callback);

		// cancel pending close task
		handler.removeCallbacks(closeTask);

		// clear local database async
		PollTask pollTask = new PollTask(this, finish);
		handler.post(pollTask);
	}

	/**
     * Starts the periodic sync mechanism.
     */
    public final void startPeriodicSync() {
        // cancel pending close task
        handler.removeCallbacks(closeTask);
        // Removing the previous task first keeps at most one queued periodic run started by this
        // method.
        if (periodicTask != null) {
            handler.removeCallbacks(periodicTask);
        }
        periodicTask = new PeriodicSaveTask(this);
        // Posted to run immediately; PeriodicSaveTask posts the close task once it finishes.
        handler.post(periodicTask);
    }

    /**
     * Returns the DAO.
     */
	public final VcaDatabase getStore() {
		return store;
	}

}
