/*
 * Database task that reads the processed purchases from ProcessedPurchaseTable and returns their
 * states keyed by order ID, the rows SaveAccountTransactionsTask writes when a purchase is
 * supplied.
 */
package com.ixtenix.talkingfriends.vca;

import android.database.sqlite.SQLiteDatabase;

import com.android.vending.billing.Consts.PurchaseState;
import com.ixtenix.talkingfriends.db.DatabaseTask;
import com.ixtenix.talkingfriends.vca.db.ProcessedPurchaseTable;

import java.util.Map;

final class LoadPurchaseStatesTask implements DatabaseTask<Map<String, PurchaseState>> {

    LoadPurchaseStatesTask(VcaSaveStateHelper owner) {
    }

    @Override
    public final Map<String, PurchaseState> execute(SQLiteDatabase database) {
        return ProcessedPurchaseTable.loadPurchases(database);
    }
}
