/*
 * Keeps the weight and show-quota bookkeeping shared by ad providers. Each spendShowQuota adds
 * weightDelta to the quota, which counts as spent once it reaches weight. compareTo ranks
 * providers from these values.
 */
package com.ixtenix.talkingfriends.ad;

public abstract class AdProviderBase implements AdProvider {

    private float weightDelta;
    private float weight;
    private float showQuota;

    @Override
    public void setWeightDelta(float weightDelta) {
        this.weightDelta = weightDelta;
    }

    @Override
    public void setWeight(float weight) {
        this.weight = weight;
    }

    @Override
    public float getWeight() {
        return weight;
    }

    @Override
    public void spendShowQuota() {
        showQuota += weightDelta;
    }

    @Override
    public boolean isShowQuotaSpent() {
        // For example, with weight 1 and weightDelta 0.25, four spends bring the quota to 1.0 and
        // this returns true.
        return showQuota >= weight;
    }

    @Override
    public void resetShowQuota() {
        showQuota = 0;
    }

    @Override
    public final String toString() {
        return "adProvider = " + getClass() + "\n"
                + "    showQuota = " + showQuota + "\n"
                + "    weightDelta = " + weightDelta + "\n"
                + "    weight = " + weight;
    }

    @Override
    public int compareTo(AdProvider ap) {
        // Only AdProviderBase instances can be compared; any other provider throws
        // ClassCastException here.
        AdProviderBase apb = (AdProviderBase)ap;

        // Zero-weight providers sort last, providers with a spent quota sort after unspent ones,
        // and within a group the higher weight comes first. For example, A with weight 3 and quota
        // 1 against B with weight 5 and quota 5 gives -1, since only B is spent.
        if (weight == 0 && apb.weight == 0) {
            return 0;
        } else if (weight == 0) {
            return 1;
        } else if (apb.weight == 0) {
            return -1;
        } else if (showQuota >= weight && apb.showQuota >= apb.weight) {
            if (apb.weight > weight) {
                return 1;
            } else if (apb.weight < weight) {
                return -1;
            } else {
                return 0;
            }
        } else if (showQuota >= weight) {
            return 1;
        } else if (apb.showQuota >= apb.weight) {
            return -1;
        } else {
            if (weight > apb.weight) {
                return -1;
            } else if (weight < apb.weight) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    @Override
    public void onAddView() {}
}
