package com.ixtenix.talkingfriends.vca;

import com.ixtenix.talkingfriends.billing.PurchaseStateChangeData;

/**
 * Mirrors GoldCoinsPackReward; receipt and purchase data are set only for a refunded pack.
 */
public final class GoldCoinsPackSeizure {

    private final RewardSource goldCoinsPack;
    private final String receiptData;
    private final PurchaseStateChangeData purchaseData;

    public GoldCoinsPackSeizure(RewardSource goldCoinsPack) {
        this(goldCoinsPack, null, null);
    }

    public GoldCoinsPackSeizure(RewardSource goldCoinsPack, String receiptData, PurchaseStateChangeData purchaseData) {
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
        return "GoldCoinsPackSeizure [goldCoinsPack=" + goldCoinsPack + ", receiptData=" + receiptData + ", purchaseData="
                + purchaseData + "]";
    }

}
