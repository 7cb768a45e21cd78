package com.ixtenix.talkingfriends.ad;

import com.chartboost.sdk.ChartBoost;

class Interstitial$ChartBoostAds$2
    implements Runnable
{

    final Interstitial$ChartBoostAds ads;
    final ChartBoost cb;

    /**
     * Runs on the UI thread; the wait happens on a new thread so the UI thread is not blocked.
     */
    public void run()
    {
        cb.cacheInterstitial();
        (new Interstitial$ChartBoostAds$2$1(this)).start();
    }

    Interstitial$ChartBoostAds$2(Interstitial$ChartBoostAds ads, ChartBoost cb)
    {
        this.ads = ads;
        this.cb = cb;
    }
}
