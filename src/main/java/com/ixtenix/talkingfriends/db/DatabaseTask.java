/*
 * A unit of work that runInTransaction runs against the open database; it returns a typed result.
 */
package com.ixtenix.talkingfriends.db;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseTask<T> {
    T execute(SQLiteDatabase db);
}
