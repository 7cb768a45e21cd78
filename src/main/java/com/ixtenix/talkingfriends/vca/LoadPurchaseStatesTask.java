package com.ixtenix.talkingfriends.vca;

import android.database.sqlite.SQLiteDatabase;

import com.ixtenix.talkingfriends.db.DatabaseTask;
import com.ixtenix.talkingfriends.vca.db.ProcessedPurchaseTable;

final class LoadPurchaseStatesTask implements DatabaseTask {

    LoadPurchaseStatesTask(VcaSaveStateHelper owner) {
    }

    @Override
    public final Object execute(SQLiteDatabase database) {
        return ProcessedPurchaseTable.loadPurchases(database);
    }
}
