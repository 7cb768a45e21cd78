/*
 * Database task that loads the stored account through the store's state table, passing the force
 * flag fixed at construction and returning loadAccount's pair, Boolean included, unchanged.
 */
package com.ixtenix.talkingfriends.vca;

import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.ixtenix.talkingfriends.db.DatabaseTask;

final class LoadAccountTask implements DatabaseTask<Pair<VcaAccount, Boolean>> {

    private VcaSaveStateHelper owner;

    private boolean force;

    LoadAccountTask(VcaSaveStateHelper owner,
            boolean force) {
        this.owner = owner;
        this.force = force;
    }

    @Override
    public final Pair<VcaAccount, Boolean> execute(SQLiteDatabase database) {
        return owner.getStore().getStateTable().loadAccount(database, force);
    }
}
