// Stand-in for the in-app billing glue's purchase store: it holds only what a test delivered, in memory.
package com.android.vending.billing;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class PurchaseDatabase {
	private static final Map<String, Object[]> history = new LinkedHashMap<>();

	public PurchaseDatabase(Context context) {
	}

	static synchronized int update(String orderId, String productId, Consts.PurchaseState state, long time, String payload) {
		history.put(orderId, new Object[] {orderId, productId, state.ordinal(), time, payload});
		int quantity = 0;
		for (Object[] row : history.values()) {
			if (productId.equals(row[1]) && (int) row[2] != Consts.PurchaseState.CANCELED.ordinal()) quantity++;
		}
		return quantity;
	}

	public Cursor b() {
		MatrixCursor c = new MatrixCursor(new String[] {"_id"});
		Set<String> owned = new LinkedHashSet<>();
		synchronized (PurchaseDatabase.class) {
			for (Object[] row : history.values()) {
				if ((int) row[2] != Consts.PurchaseState.CANCELED.ordinal()) owned.add((String) row[1]);
			}
		}
		for (String id : owned) c.addRow(new Object[] {id});
		return c;
	}

	public Cursor c() {
		MatrixCursor c = new MatrixCursor(new String[] {"_id", "productId", "state", "purchaseTime", "developerPayload"});
		synchronized (PurchaseDatabase.class) {
			for (Object[] row : history.values()) c.addRow(row);
		}
		return c;
	}

	public void a() {
	}
}
