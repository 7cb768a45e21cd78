package com.ixtenix.talkingfriends.ad.custom;

/**
 * Told by O7AdView whether nextAd() brought a new ad.
 */
public interface O7AdListener {

    /**
     * Called when nextAd() brought no new ad.
     */
    void onFailed(O7AdView view, String message, Exception e);

    /**
     * Called when nextAd() brought a new ad.
     */
    void onOk(O7AdView view);
}
