/*
 * Database task that appends the one receipt given at construction to ReceiptTable, where
 * SaveStateTask later collects and deletes pending receipts; it returns null.
 */
package com.ixtenix.talkingfriends.vca;

import android.database.sqlite.SQLiteDatabase;

import com.ixtenix.talkingfriends.db.DatabaseTask;
import com.ixtenix.talkingfriends.vca.db.ReceiptTable;

final class SaveReceiptDbTask implements DatabaseTask {

    private VcaReceipt receipt;

    SaveReceiptDbTask(VcaSaveStateHelper owner,
            VcaReceipt newReceipt) {
        this.receipt = newReceipt;
    }

    @Override
    public final Object execute(SQLiteDatabase database) {
        // add new receipt
        ReceiptTable.saveReceipt(database, receipt);
        return null;
    }
}
