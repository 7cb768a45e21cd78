/*
 * Immutable record of one gold-coin pack purchase: the pack as a RewardSource, the receipt string
 * and the billing PurchaseStateChangeData. Fields are final and have getters only. No argument is
 * checked, so any of them may be null, and toString prints all three, receipt text included.
 */
package com.ixtenix.talkingfriends.vca;

import com.ixtenix.talkingfriends.billing.PurchaseStateChangeData;

public final class GoldCoinsPackReward {

    private final RewardSource goldCoinsPack;
    private final String receiptData;
    private final PurchaseStateChangeData purchaseData;

    public GoldCoinsPackReward(RewardSource goldCoinsPack, String receiptData,
            PurchaseStateChangeData purchaseData) {
        super();
        this.goldCoinsPack = goldCoinsPack;
        this.receiptData = receiptData;
        this.purchaseData = purchaseData;
    }

    public final RewardSource getGoldCoinsPack() {
        return goldCoinsPack;
    }

    public final String getReceiptData() {
        return receiptData;
    }

    public final PurchaseStateChangeData getPurchaseData() {
        return purchaseData;
    }

    @Override
    public final String toString() {
        return "GoldCoinsPackReward [goldCoinsPack=" + goldCoinsPack + ", receiptData=" + receiptData + ", purchaseData="
                + purchaseData + "]";
    }

}
