/*
 * Implements BillingManager on top of the Google Play in-app billing classes. The constructor
 * checks the platform and keeps an in-memory set of purchased item ids, read from
 * PurchaseDatabase. It also creates a PurchaseObserverImpl, passes it to ResponseHandler and
 * subscribes to four event ids. onEvent then passes the observer to ResponseHandler again, calls
 * ResponseHandler or the billing service, or updates the purchased set and logs analytics when a
 * purchase state change arrives. Purchases and availability depend on the observer's initialized
 * flag, and both database reads lock on PurchaseDatabase.class.
 */
package com.ixtenix.talkingfriends.billing.google;

import android.app.Activity;
import android.database.Cursor;
import android.util.Log;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.Consts.PurchaseState;
import com.android.vending.billing.PurchaseDatabase;
import com.android.vending.billing.ResponseHandler;
import com.ixtenix.talkingfriends.FlurryHelper;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.billing.BillingManager;
import com.ixtenix.talkingfriends.billing.PurchaseStateChangeData;
import com.ixtenix.talkingfriends.events.EventBus;
import com.ixtenix.talkingfriends.events.EventListener;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.springframework.util.Assert;

public class GooglePlayBilling implements BillingManager, EventListener {

	private static final String TAG = GooglePlayBilling.class.getName();

	private final Activity activity;
	private final Set<String> purchasedItems;
	private final PurchaseObserverImpl purchaseObserver;
	private final BillingService billingService;

	public GooglePlayBilling(Activity activity, EventBus eventBus) {
		// Spring's Assert.state throws IllegalStateException unless telemetry reports Google Play,
		// so nothing else is created on other builds.
		Assert.state(TalkingFriendsApplication.getTelemetry().isGooglePlay(), "Not Google Play");
		this.activity = activity;
		this.billingService = new BillingService();
		this.billingService.a(activity);
		// Runs after activity is assigned, because loadPurchasedItems opens the database with that
		// field.
		this.purchasedItems = loadPurchasedItems();
		this.purchaseObserver = new PurchaseObserverImpl(activity, billingService, eventBus);
		ResponseHandler.a(purchaseObserver);
		// Every id registered here needs a case in onEvent, whose default branch throws for any
		// other id.
		eventBus.addListener(-3, this);
		eventBus.addListener(-4, this);
		eventBus.addListener(-5, this);
		eventBus.addListener(-202, this);
	}

	@Override
	public final boolean isBillingSupported() {
		boolean available = billingService.a("inapp");
		if (!available) {
			Log.w(TAG, "Billing is not supported");
		}
		return available;
	}

	@Override
	public final void onEvent(int eventId, Object data) {

		switch (eventId) {

			case -3:
				ResponseHandler.a(purchaseObserver);
				break;

			case -4:
				ResponseHandler.a();
				break;

			case -5:
				billingService.b();
				break;

			case -202:
				PurchaseStateChangeData eventData = (PurchaseStateChangeData) data;
				String itemId = eventData.getItemId();

				// States with no case here fall through without changing the set or logging.
				switch (eventData.getPurchaseState()) {

					case PURCHASED:
						purchasedItems.add(itemId);
						FlurryHelper.logEvent("InAppPurchaseCompleted", "google", itemId);
						break;

					case CANCELED:
						// A cancel removes the item only when quantity is zero and logs only if
						// the item was in the set; with quantity 1 the item stays and nothing is
						// logged.
						if (eventData.getQuantity() == 0 && purchasedItems.remove(itemId)) {
							FlurryHelper.logEvent("InAppPurchaseCanceled", "google", itemId);
						}
						break;

					case REFUNDED:
						// Unlike a cancel, a refund is logged whether or not the item was removed.
						if (eventData.getQuantity() == 0) {
							purchasedItems.remove(itemId);
						}
						FlurryHelper.logEvent("InAppPurchaseRefunded", "google", itemId);
						break;
				}
				break;
				
			default:
				throw new IllegalStateException("Unknown eventId=" + eventId);
		}

	}

	/**
	 * Collects each row's _id value into a new set, and a null cursor yields an empty set. The
	 * cursor and database are closed in finally blocks, so both are released even when the column
	 * lookup throws.
	 */
	private Set<String> loadPurchasedItems() {
		// Locking on the class keeps this read and getPurchaseHistory from overlapping across
		// instances.
		synchronized (PurchaseDatabase.class) {
			PurchaseDatabase database = new PurchaseDatabase(activity);
			try {
				Cursor cursor = database.b();
				Set<String> items = new HashSet<String>();
				if (cursor == null) {
					return items;
				}
				
				try {
					final int productIdCol = cursor.getColumnIndexOrThrow("_id");
					
					while (cursor.moveToNext()) {
						String productId = cursor.getString(productIdCol);
						items.add(productId);
					}
				} finally {
					cursor.close();
				}
				
				return items;
			} finally {
				database.a();
			}
		}
	}

	/**
	 * Returns one entry per row, in cursor order, with the stored int state passed through
	 * PurchaseState.a. A null cursor gives an empty list, and the same finally blocks close the
	 * cursor and database.
	 */
	@Override
	public final List<PurchaseStateChangeData> getPurchaseHistory() {
		synchronized (PurchaseDatabase.class) {
			PurchaseDatabase database = new PurchaseDatabase(activity);
			try {
				Cursor cursor = database.c();
				List<PurchaseStateChangeData> items = new LinkedList<PurchaseStateChangeData>();
				if (cursor == null) {
					return items;
				}
				
				try {
					// getColumnIndexOrThrow throws IllegalArgumentException if any of these five
					// columns is missing, before any row is read.
					final int orderIdCol = cursor.getColumnIndexOrThrow("_id");
					final int productIdCol = cursor.getColumnIndexOrThrow("productId");
					final int purchaseStateCol = cursor.getColumnIndexOrThrow("state");
					final int purchaseTimeCol = cursor.getColumnIndexOrThrow("purchaseTime");
					final int developerPayloadCol = cursor.getColumnIndexOrThrow("developerPayload");
					
					while (cursor.moveToNext()) {
						String orderId = cursor.getString(orderIdCol);
						String packageName = cursor.getString(productIdCol);
						PurchaseState purchaseState = PurchaseState.a(cursor.getInt(purchaseStateCol));
						long purchaseTime = cursor.getLong(purchaseTimeCol);
						String developerPayload = cursor.getString(developerPayloadCol);
						
						// One history row is one order: one item unless it was canceled or refunded.
						items.add(new PurchaseStateChangeData(orderId, purchaseState, packageName,
								purchaseState == PurchaseState.PURCHASED ? 1 : 0, purchaseTime, developerPayload));
					}
				} finally {
					cursor.close();
				}
				
				return items;
			} finally {
				database.a();
			}
		}
	}

	@Override
	public final boolean purchaseItem(String itemId) {
		// Throws IllegalStateException until the observer is initialized, so callers should check
		// isBillingAvailable first.
		Assert.state(purchaseObserver.isInitialized(), "Billing must be available");
		boolean requested = billingService.a(itemId, null, "inapp");
		// The start event is logged only when the request is accepted; otherwise false is returned
		// with no log.
		if (requested) {
			FlurryHelper.logEvent("InAppPurchaseStarted", "google", itemId);
		}
		return requested;
	}
	
	@Override
	public final boolean isBillingAvailable() {
		return purchaseObserver.isInitialized();
	}

	/**
	 * Returns the same set that onEvent changes, not a copy.
	 */
	@Override
	public final Set<String> getPurchasedItems() {
		return purchasedItems;
	}

}
