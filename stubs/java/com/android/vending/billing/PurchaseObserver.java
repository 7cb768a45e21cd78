// Stand-in for the in-app billing glue's observer of store answers.
package com.android.vending.billing;

import android.app.Activity;
import android.os.Handler;

public abstract class PurchaseObserver {
	final Handler handler;

	public PurchaseObserver(Activity activity, Handler handler) {
		this.handler = handler;
	}

	public abstract void a(boolean supported, String type);

	public abstract void a(String orderId, Consts.PurchaseState state, String productId, int quantity, long purchaseTime,
			String developerPayload);

	public abstract void a(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);

	public abstract void a(Consts.ResponseCode responseCode);
}
