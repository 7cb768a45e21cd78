// Stand-in for the in-app billing service glue: no store is reachable, so billing is not supported and no request is sent.
package com.android.vending.billing;

import android.content.Context;

public class BillingService {
	public void a(Context context) {
	}

	public boolean a(String itemType) {
		return false;
	}

	public boolean a() {
		return false;
	}

	public boolean a(String productId, String developerPayload, String itemType) {
		return false;
	}

	public void b() {
	}

	public static class RequestPurchase {
		public String a;
	}
}
