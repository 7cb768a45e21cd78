/*
 * Records VcaTransaction entries (vcaId, type, price and timestamp) in the vcatransaction table.
 * saveTransaction inserts a new transaction and writes the generated id back into it.
 * loadTransactions rebuilds every row into a VcaTransaction with its id, and deleteTransactions
 * removes all rows. createTable defines the NOT NULL schema these rely on.
 */
package com.ixtenix.talkingfriends.vca.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixtenix.talkingfriends.vca.VcaTransaction;

import java.util.LinkedList;
import java.util.List;

import org.springframework.util.Assert;

public class TransactionTable {
	
	// PRIVATE
	
	private static final String TAG = TransactionTable.class.getName();
	
	private static final String[] COLUMNS = {
        "_id",
        "vcaId",
        "type",
        "price",
        "timestamp"
    };

	public static void saveTransaction(final SQLiteDatabase db, final VcaTransaction vcaTransaction) {
		Assert.notNull(vcaTransaction, "transaction must not be null");
		// Only unsaved transactions are accepted; a transaction that already has an id would be
		// stored twice under two ids.
		Assert.isTrue(vcaTransaction.getId() == null, "transaction.id must be null");
		
		// store
		final String vcaId = vcaTransaction.getVcaId();
		// vcaId and type are NOT NULL columns, so a null here makes insert fail and return -1.
		// That failure is logged below, and the transaction keeps a null id.
		final String type = vcaTransaction.getType();
		final int price = vcaTransaction.getPrice();
		final long timestamp = vcaTransaction.getTimestamp();
		final ContentValues cv = new ContentValues();
		cv.put("vcaId", vcaId);
		cv.put("type", type);
		cv.put("price", price);
		cv.put("timestamp", timestamp);
		final long id = db.insert("vcatransaction", null, cv);
		// check
		if (id == -1) {
			Log.e(TAG, "New transaction cannot be added; " + vcaTransaction);
		}
		else {
			// keep id
			vcaTransaction.setId(id);
			Log.d(TAG, "New transaction added; " + vcaTransaction);
		}
	}

	public static List<VcaTransaction> loadTransactions(final SQLiteDatabase db) {
		// load
		final Cursor cursor = db.query("vcatransaction", COLUMNS, null, null, null, null, null);
		// check
		if (cursor == null) {
			return null;
		}
		try {
			// An empty table returns null rather than an empty list.
			if (cursor.moveToFirst()) {
				// get column indexes
				final int idColumnIndex = cursor.getColumnIndexOrThrow("_id");
				final int vcaIdColumnIndex = cursor.getColumnIndexOrThrow("vcaId");
				final int typeColumnIndex = cursor.getColumnIndexOrThrow("type");
				final int priceColumnIndex = cursor.getColumnIndexOrThrow("price");
				final int timestampColumnIndex = cursor.getColumnIndexOrThrow("timestamp");
				// parse rows
				final List<VcaTransaction> transactions = new LinkedList<VcaTransaction>();
				do {
					// get values
					final long id = cursor.getLong(idColumnIndex);
					final String vcaId = cursor.getString(vcaIdColumnIndex);
					final String type = cursor.getString(typeColumnIndex);
					final int price = cursor.getInt(priceColumnIndex);
					// Read as long to match the long written by saveTransaction; price is read as
					// int for the same reason.
					final long timestamp = cursor.getLong(timestampColumnIndex);

					// construct transaction
					final VcaTransaction transaction = new VcaTransaction(id, vcaId, type, price, timestamp); 
					transactions.add(transaction);
				}
				while (cursor.moveToNext());
				return transactions;
			}
			return null;
		}
		finally {
			cursor.close();
		}
	}

	/**
	 * Because _id is AUTOINCREMENT, ids of transactions saved after this continue past the deleted
	 * ones instead of starting again.
	 */
	public static void deleteTransactions(final SQLiteDatabase db) {
		// delete all records
		db.delete("vcatransaction", null, null);
	}
    
	static void createTable(final SQLiteDatabase db) {
		db.execSQL("CREATE TABLE vcatransaction ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "vcaId TEXT NOT NULL, "
				+ "type TEXT NOT NULL, "
				+ "price INTEGER NOT NULL, "
				+ "timestamp LONG NOT NULL)");
	}
	
}
