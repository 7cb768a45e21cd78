/*
 * Database task that loads the stored add-on set through the state table's loadStock, passing the
 * force flag fixed at construction and returning that pair unchanged.
 */
package com.ixtenix.talkingfriends.vca;

import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.ixtenix.talkingfriends.db.DatabaseTask;

final class LoadAddOnsTask implements DatabaseTask<Pair<NonBlankStringSet, Boolean>> {

    private VcaSaveStateHelper owner;

    private boolean force;

    LoadAddOnsTask(VcaSaveStateHelper owner, boolean force) {
        this.owner = owner;
        this.force = force;
    }

    @Override
    public final Pair<NonBlankStringSet, Boolean> execute(SQLiteDatabase database) {
        return owner.getStore().getStateTable().loadStock(database, force);
    }
}
