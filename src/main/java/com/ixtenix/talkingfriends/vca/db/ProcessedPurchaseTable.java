/*
 * Persists the processing state of billing orders in the processedpurchase table, keyed by order
 * id. savePurchase writes a PurchaseState as its ordinal. loadPurchases reads every row back and
 * turns each ordinal into a PurchaseState with PurchaseState.valueOf. createTable defines the
 * schema that both rely on.
 */
package com.ixtenix.talkingfriends.vca.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.vending.billing.Consts.PurchaseState;

import java.util.HashMap;
import java.util.Map;

/**
 * Handler for saving and loading purchases from database.
 * 
 */
public class ProcessedPurchaseTable {
	
	// PRIVATE
	
    private static final String TAG = ProcessedPurchaseTable.class.getName();

    /**
     * Projection for loadPurchases; columns are found by name, so their order here does not
     * matter.
     */
    private static final String[] COLUMNS = {
        "orderId",
        "purchaseState"
    };

    /**
     * Insert or replace the purchase state of the order.
     */
    public static void savePurchase(
    		final SQLiteDatabase db, 
    		final String orderId, 
    		final PurchaseState purchaseState) {
        ContentValues values = new ContentValues();
        values.put("orderId", orderId);
        // The enum is stored by ordinal, so reordering the PurchaseState constants would change
        // the meaning of rows already saved.
        values.put("purchaseState", purchaseState.ordinal());
        // orderId is the primary key, so saving the same order again replaces its row instead of
        // adding a second one; a database error is thrown here rather than returned as -1.
        db.replaceOrThrow("processedpurchase", null, values);
        Log.d(TAG, "Purchase added/updated; " + orderId);
    }

    /**
     * Returns all previous purchases.
     * 
     * @return map of order ids to purchase states, or <code>null</code> if there are none
     */
    public static Map<String, PurchaseState> loadPurchases(final SQLiteDatabase db) {
    	final Cursor cursor = db.query(
    			"processedpurchase", COLUMNS, null, null, null, null, null);
        if (cursor == null) {
        	return null;
        }
        try {
        	// An empty table leaves moveToFirst false, so the caller gets null rather than an
        	// empty map.
        	if (cursor.moveToFirst()) {
        		int columnIndex = cursor.getColumnIndexOrThrow("orderId");
            	int columnIndex2 = cursor.getColumnIndexOrThrow("purchaseState");
            	final Map<String, PurchaseState> purchases = new HashMap<String, PurchaseState>();
            	do {
            		String orderId = cursor.getString(columnIndex);
            		// Converts the stored ordinal back with PurchaseState.valueOf, the counterpart
            		// of the ordinal() call in savePurchase.
            		PurchaseState state = PurchaseState.valueOf(cursor.getInt(columnIndex2));
            		purchases.put(orderId, state);
            	}
            	while (cursor.moveToNext());
            	return purchases;
        	}
        	return null;
        }
        finally {
        	// Closed in finally on every path, including when getColumnIndexOrThrow throws.
        	cursor.close();
        }
    }

	static void createTable(final SQLiteDatabase db) {
		db.execSQL(
				"CREATE TABLE processedpurchase ("
				+ "orderId TEXT PRIMARY KEY, " 
				+ "purchaseState INTEGER NOT NULL)");
	}
    
}
