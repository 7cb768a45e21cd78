/*
 * Contract for a weighted ad source: the quota methods track how often it has been shown, and
 * Comparable ranks providers against each other.
 */
package com.ixtenix.talkingfriends.ad;

import android.view.View;

public interface AdProvider extends Comparable<AdProvider> {

	public void setWeightDelta(float weightDelta);

	public void setWeight(float weight);

	public float getWeight();

	public void spendShowQuota();

	public boolean isShowQuotaSpent();

	public void resetShowQuota();

	public View getAdView();

	public boolean requestFreshAd();

	public void onAddView();

}
