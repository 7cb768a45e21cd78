package com.ixtenix.talkingfriends.vca;

import android.database.sqlite.SQLiteDatabase;

import com.ixtenix.talkingfriends.db.DatabaseTask;

final class LoadAddOnsTask implements DatabaseTask {

    private VcaSaveStateHelper owner;

    private boolean force;

    LoadAddOnsTask(VcaSaveStateHelper owner, boolean force) {
        this.owner = owner;
        this.force = true;
    }

    @Override
    public final Object execute(SQLiteDatabase database) {
        return owner.getStore().getStateTable().loadAddOns(database, force);
    }
}
