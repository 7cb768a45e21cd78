/*
 * Holds the details of one purchase state change: order, state, item, quantity, time and payload.
 * The billing observer builds it and passes it as event data, and the purchase history builds one
 * per stored order. It has getters and no setters, so the constructor fixes its values.
 */
package com.ixtenix.talkingfriends.billing;

import com.android.vending.billing.Consts;

public final class PurchaseStateChangeData {
	
    private String orderId;
    private Consts.PurchaseState purchaseState;
    private String itemId;
    private int quantity;
    private long purchaseTime;
    private String developerPayload;
    
    /**
     * Leaves every field at its default: null references and zero for quantity and purchase time.
     */
    public PurchaseStateChangeData() {
	}

	public PurchaseStateChangeData(String orderId,
			Consts.PurchaseState purchaseState, String itemId, int quantity,
			long purchaseTime, String developerPayload) {
		super();
		this.orderId = orderId;
		this.purchaseState = purchaseState;
		this.itemId = itemId;
		this.quantity = quantity;
		this.purchaseTime = purchaseTime;
		this.developerPayload = developerPayload;
	}

	public final String getOrderId() {
		return orderId;
	}
	
	public final Consts.PurchaseState getPurchaseState() {
		return purchaseState;
	}
	
	public final String getItemId() {
		return itemId;
	}
	
	public final int getQuantity() {
		return quantity;
	}
	
	public final long getPurchaseTime() {
		return purchaseTime;
	}
	
	/**
	 * The developer payload has no getter, so this string is the only place the class exposes it.
	 */
	@Override
	public final String toString() {
		return "PurchaseStateChangeData [orderId=" + orderId + ", purchaseState=" + purchaseState + ", itemId=" + itemId
				+ ", quantity=" + quantity + ", purchaseTime=" + purchaseTime + ", developerPayload=" + developerPayload + "]";
	}
    

}
