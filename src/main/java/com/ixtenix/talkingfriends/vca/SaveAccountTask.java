/*
 * Runnable for the helper's handler that writes an account snapshot, its add-ons and any new
 * transactions, receipt and purchase in one database transaction. It then reposts the close task,
 * so the store closes sixty seconds after the last write.
 */
package com.ixtenix.talkingfriends.vca;

import com.ixtenix.talkingfriends.billing.PurchaseStateChangeData;

import java.util.Collection;

final class SaveAccountTask implements Runnable {

    private VcaSaveStateHelper owner;

    private VcaAccount account;

    private NonBlankStringSet addOns;

    private Collection<VcaTransaction> transactions;

    private VcaReceipt receipt;

    private PurchaseStateChangeData reward;

    SaveAccountTask(VcaSaveStateHelper owner, VcaAccount account,
            NonBlankStringSet addOns,
            Collection<VcaTransaction> newTransactions, VcaReceipt newReceipt,
            PurchaseStateChangeData newPurchase) {
        this.owner = owner;
        this.account = account;
        this.addOns = addOns;
        this.transactions = newTransactions;
        this.receipt = newReceipt;
        this.reward = newPurchase;
    }

    @Override
    public final void run() {
        // If this call throws, run exits before the close-task repost below is reached.
        owner.store.runInTransaction(new SaveAccountTransactionsTask(owner, account,
                addOns, transactions, receipt, reward));

        // reschedule close task
        owner.handler.postDelayed(owner.closeTask, 60000);
    }
}
