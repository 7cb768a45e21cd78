/*
 * Database task that performs every write for one account save inside the caller's transaction.
 * The account and add-ons are always written. Transactions, the receipt and the processed purchase
 * are written only when supplied, and the task returns null because it has no result.
 */
package com.ixtenix.talkingfriends.vca;

import android.database.sqlite.SQLiteDatabase;

import com.ixtenix.talkingfriends.billing.PurchaseStateChangeData;
import com.ixtenix.talkingfriends.db.DatabaseTask;
import com.ixtenix.talkingfriends.vca.db.ProcessedPurchaseTable;
import com.ixtenix.talkingfriends.vca.db.ReceiptTable;
import com.ixtenix.talkingfriends.vca.db.TransactionTable;

import java.util.Collection;

final class SaveAccountTransactionsTask implements DatabaseTask {

    private VcaSaveStateHelper owner;

    private VcaAccount account;

    private NonBlankStringSet addOns;

    private Collection<VcaTransaction> transactions;

    private VcaReceipt receipt;

    /**
     * Purchase whose order ID and state are recorded as processed; null records nothing.
     */
    private PurchaseStateChangeData reward;

    SaveAccountTransactionsTask(VcaSaveStateHelper owner,
            VcaAccount account,
            NonBlankStringSet addOns,
            Collection<VcaTransaction> newTransactions,
            VcaReceipt newReceipt,
            PurchaseStateChangeData newPurchase) {
        this.owner = owner;
        this.account = account;
        this.addOns = addOns;
        this.transactions = newTransactions;
        this.receipt = newReceipt;
        this.reward = newPurchase;
    }

    @Override
    public final Object execute(SQLiteDatabase database) {
        // save new account
        owner.getStore().getStateTable().saveAccount(database, account);
        // save add-ons
        owner.getStore().getStateTable().saveStock(database, addOns);
        // add new VCA transactions, if any
        if (transactions != null) {
            // Each transaction is saved with its own call; an empty collection writes nothing, the
            // same as null.
            for (VcaTransaction tx : transactions) {
                TransactionTable.saveTransaction(database, tx);
            }
        }
        // add new receipt, if any
        if (receipt != null) {
            ReceiptTable.saveReceipt(database, receipt);
        }
        // add processed purchase, if any
        if (reward != null) {
            // Only the order ID and purchase state are stored, which is what loadPurchaseStates
            // later returns as a map keyed by order ID.
            ProcessedPurchaseTable.savePurchase(database, reward.getOrderId(),
                    reward.getPurchaseState());
        }
        return null;
    }
}
