/*
 * Holds only the RewardSource of a gold-coin pack; receiptData and purchaseData are fixed at null,
 * so toString prints the same fields as GoldCoinsPackReward, with those two shown as null.
 */
package com.ixtenix.talkingfriends.vca;

import com.ixtenix.talkingfriends.billing.PurchaseStateChangeData;

public final class GoldCoinsPackSeizure {

    private final RewardSource goldCoinsPack;
    private final String receiptData = null;
    private final PurchaseStateChangeData purchaseData = null;

    public GoldCoinsPackSeizure(RewardSource goldCoinsPack) {
        super();
        this.goldCoinsPack = goldCoinsPack;
    }

    public final RewardSource getGoldCoinsPack() {
        return goldCoinsPack;
    }

    @Override
    public final String toString() {
        return "GoldCoinsPackSeizure [goldCoinsPack=" + goldCoinsPack + ", receiptData=" + receiptData + ", purchaseData="
                + purchaseData + "]";
    }

}
