/*
 * Opens vca.db through DatabaseHelper and creates the transaction, receipt, state and
 * processed-purchase tables in one onCreate pass. It also holds the salted StateTable that callers
 * get from getStateTable. Upgrades are refused, so any version change on an existing database
 * throws.
 */
package com.ixtenix.talkingfriends.vca.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixtenix.talkingfriends.db.DatabaseHelper;

public class VcaDatabase extends DatabaseHelper {

	// PRIVATE
	
	private static final String TAG = VcaDatabase.class.getName();
	
	private final TransactionTable transactions = new TransactionTable();
	/**
	 * StateTable is the table built with its own state: the salt passed to this constructor.
	 */
	private final StateTable state;
	
	public VcaDatabase(final Context context, final String salt) {
		super(context, "vca.db");
		state = new StateTable(salt);
	}

	// INHERITED

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "Creating database version=1");
		
		// The tables have no references to each other, so the order of creation does not matter.
		TransactionTable.createTable(db);
		ReceiptTable.createTable(db);
		StateTable.createTable(db);
		ProcessedPurchaseTable.createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version bump on an existing database ends here with an exception.
		throw new UnsupportedOperationException("VCA database upgrade is not implemented");
	}

	public final StateTable getStateTable() {
		return state;
	}

}
