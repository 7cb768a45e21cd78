/*
 * Stores raw receipt data strings in the receipt table and hands them back as VcaReceipt objects.
 * saveReceipt inserts one new receipt and writes the generated row id back into it. loadReceipts
 * rebuilds every stored receipt with its id, and deleteReceipts empties the table. createTable
 * defines the schema these rely on.
 */
package com.ixtenix.talkingfriends.vca.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixtenix.talkingfriends.vca.VcaReceipt;

import java.util.LinkedList;
import java.util.List;

import org.springframework.util.Assert;

public class ReceiptTable {
	
	// PRIVATE
	
	private static final String TAG = ReceiptTable.class.getName();
	
	private static final String[] COLUMNS = {
        "_id",
        "receiptData"
    };
	
	public static void saveReceipt(final SQLiteDatabase db, final VcaReceipt vcaReceipt) {
		Assert.notNull(vcaReceipt, "receipt must not be null");
		// Only unsaved receipts are accepted; a receipt that already has an id has a row, and
		// inserting it again would duplicate that row under a new id.
		Assert.isTrue(vcaReceipt.getId() == null, "receipt.id must be null");
		
		// store
		final ContentValues cv = new ContentValues();
		final String receiptData = vcaReceipt.getReceiptData();
		cv.put("receiptData", receiptData);
		// Unlike replaceOrThrow, insert returns -1 on failure instead of throwing; in that case
		// the receipt keeps a null id.
		final long id = db.insert("receipt", null, cv);
		// check
		if (id == -1) {
			Log.e(TAG, "New receipt cannot be added; " + vcaReceipt);
		}
		else {
			// keep id
			vcaReceipt.setId(id);
			Log.d(TAG, "New receipt added; " + vcaReceipt);
		}
	}

	public static List<VcaReceipt> loadReceipts(final SQLiteDatabase db) {
		// load
		final Cursor cursor = db.query("receipt", COLUMNS, null, null, null, null, null);
		// check
		if (cursor == null) {
			return null;
		}
		try {
			// No rows gives null, not an empty list, so callers must check for null.
			if (cursor.moveToFirst()) {
				// get column indexes
				final int idColumnIndex = cursor.getColumnIndexOrThrow("_id");
				final int receiptDataColumnIndex = cursor.getColumnIndexOrThrow("receiptData");
				// parse rows
				final List<VcaReceipt> receipts = new LinkedList<VcaReceipt>();
				do {
					// get values
					final long id = cursor.getLong(idColumnIndex);
					final String receiptData = cursor.getString(receiptDataColumnIndex);
					// construct receipt
					final VcaReceipt vcaReceipt = new VcaReceipt(id, receiptData); 
					receipts.add(vcaReceipt);
				}
				while (cursor.moveToNext());
				return receipts;
			}
			return null;
		}
		finally {
			cursor.close();
		}
	}

	public static void deleteReceipts(final SQLiteDatabase db) {
		// delete all records
		db.delete("receipt", null, null);
	}
    
	static void createTable(final SQLiteDatabase db) {
		db.execSQL(
				"CREATE TABLE receipt ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "receiptData TEXT NOT NULL)");
	}
}
