/*
 * Overrides the PurchaseObserver hooks and turns them into events on the application's EventBus.
 * The hook taking a support flag marks the observer ready and fires -200 if the db_initialized
 * preference is set; otherwise it calls billingService.a(). The one-argument response hook stores
 * that preference on RESULT_OK and marks the observer ready either way. Purchase state changes are
 * fired as -202 with a PurchaseStateChangeData, and purchase request responses fire -201 with a
 * success flag.
 */
package com.ixtenix.talkingfriends.billing.google;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.BillingService.RequestPurchase;
import com.android.vending.billing.Consts.PurchaseState;
import com.android.vending.billing.Consts.ResponseCode;
import com.android.vending.billing.PurchaseObserver;
import com.ixtenix.talkingfriends.billing.PurchaseStateChangeData;
import com.ixtenix.talkingfriends.events.EventBus;

public class PurchaseObserverImpl extends PurchaseObserver {

	private static final String TAG = PurchaseObserverImpl.class.getName();

	private final Activity activity;
	private final BillingService billingService;
	private final EventBus paymentListener;
	/**
	 * Starts false and is only ever set true here, so once ready the observer stays ready.
	 */
	private boolean initialized;

	private PurchaseObserverImpl(Activity activity, EventBus paymentListener, BillingService billingService,
			Handler handler) {
		super(activity, handler);
		this.initialized = false;
		this.activity = activity;
		this.paymentListener = paymentListener;
		this.billingService = billingService;

	}

	public PurchaseObserverImpl(Activity activity, BillingService billingService, EventBus paymentListener) {
		// new Handler() binds to the calling thread's Looper, so this must be built on a thread
		// that has one, such as the UI thread.
		this(activity, paymentListener, billingService, new Handler());
	}

	@Override
	public final void a(boolean supported, String type) {
		Log.d(TAG, "Billing '" + type + "' supported: " + supported);
		if (supported) {
			// A missing preference reads as false, so on a first run initialized stays false until
			// the one-argument response hook runs.
			if (!activity.getPreferences(Context.MODE_PRIVATE).getBoolean("db_initialized", false)) {
				if (!billingService.a()) {
					Log.w(TAG, "Failed to connect to Google Play");
				}
			} else {
				initialized = true;
				paymentListener.fireEvent(-200);
			}
		}
	}

	@Override
	public final void a(String orderId, PurchaseState purchaseState, String packageName, int quantity,
			long purchaseTime, String developerPayload) {
		
		PurchaseStateChangeData data = new PurchaseStateChangeData(orderId, purchaseState, packageName,
				quantity, purchaseTime, developerPayload);
		Log.d(TAG, "Purchase state changed: " + data);
		// GooglePlayBilling listens for -202 and casts this data back to PurchaseStateChangeData.
		paymentListener.fireEventWithData(-202, data);
	}

	@Override
	public final void a(RequestPurchase request, ResponseCode responseCode) {
		Log.d(TAG, request.a + ": " + responseCode);
		if (responseCode == ResponseCode.RESULT_OK) {
			Log.d(TAG, "Purchase was successfully sent to server");
			// All three outcomes fire -201, and only RESULT_OK carries true, so listeners cannot
			// tell a user cancel from a failure.
			paymentListener.fireEventWithData(-201, true);
		} else if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
			Log.d(TAG, "User canceled purchase");
			paymentListener.fireEventWithData(-201, false);
		} else {
			Log.w(TAG, "Purchase failed");
			paymentListener.fireEventWithData(-201, false);
		}
	}

	@Override
	public final void a(ResponseCode responseCode) {
		if (responseCode == ResponseCode.RESULT_OK) {
			Log.d(TAG, "Completed RestoreTransactions request");
			// Update the shared preferences so that we don't perform
			// a RestoreTransactions again.
			SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean("db_initialized", true);
			// commit writes synchronously, so the flag is stored before -200 is fired below.
			edit.commit();
		} else {
			Log.w(TAG, "RestoreTransactions error: " + responseCode);
		}

		// Set even on error: billing becomes available while the preference stays unset, so the
		// next supported check calls billingService.a() again.
		initialized = true;

		paymentListener.fireEvent(-200);
	}

	public final boolean isInitialized() {
		return initialized;
	}

}
