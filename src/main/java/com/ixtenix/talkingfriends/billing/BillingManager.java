/*
 * Declares the billing operations: starting a purchase, reading owned items and history, and
 * checking billing support and availability.
 */
package com.ixtenix.talkingfriends.billing;

import java.util.List;
import java.util.Set;

public interface BillingManager {
	
	boolean purchaseItem(String itemId);
	
	Set<String> getPurchasedItems();
	
	boolean isBillingSupported();
	
	boolean isBillingAvailable();
	
	List<PurchaseStateChangeData> getPurchaseHistory();

}
