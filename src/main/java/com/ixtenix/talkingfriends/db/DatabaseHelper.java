/*
 * Base SQLiteOpenHelper at schema version 1 that runs a DatabaseTask in one transaction on the
 * writable database. The transaction commits only when the task returns normally.
 */
package com.ixtenix.talkingfriends.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context, String databaseName) {
        super(context, databaseName, null, 1);
    }

    /**
     * Synchronized on the helper, so tasks run one at a time. If execute throws,
     * setTransactionSuccessful is skipped, endTransaction rolls back, and the exception
     * propagates.
     */
    public final synchronized <T> T runInTransaction(DatabaseTask<T> task) {
        T result;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            result = task.execute(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return result;
    }
}
