// Stand-in for the in-app billing glue's response handler: nothing is purchased unless a test delivers a purchase.
package com.android.vending.billing;

public class ResponseHandler {
	private static PurchaseObserver observer;

	public static synchronized void a(PurchaseObserver o) {
		observer = o;
	}

	public static synchronized void a() {
		observer = null;
	}

	public static synchronized void purchaseResponse(Consts.PurchaseState state, String productId, String orderId,
			long purchaseTime, String developerPayload) {
		int quantity = PurchaseDatabase.update(orderId, productId, state, purchaseTime, developerPayload);
		PurchaseObserver o = observer;
		if (o != null) o.handler.post(() -> o.a(orderId, state, productId, quantity, purchaseTime, developerPayload));
	}
}
