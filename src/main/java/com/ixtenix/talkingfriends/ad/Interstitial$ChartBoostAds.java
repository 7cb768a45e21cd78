package com.ixtenix.talkingfriends.ad;

import com.chartboost.sdk.ChartBoost;
import com.ixtenix.talkingfriends.FlurryHelper;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class Interstitial$ChartBoostAds
    implements Interstitial$Ads
{

    Condition cond;
    Lock lock;
    final Interstitial owner;

    public Interstitial$ChartBoostAds newInstance()
    {
        return new Interstitial$ChartBoostAds(owner);
    }

    public void fetchAd()
    {
        // The SDK instance is shared, so the delegate set here replaces any earlier one.
        final ChartBoost cb = ChartBoost.getSharedChartBoost(owner.main);
        cb.setDelegate(new Interstitial$ChartBoostAds$1(this));
        owner.main.runOnUiThread(new Interstitial$ChartBoostAds$2(this, cb));
    }

    public void showAd()
    {
        ChartBoost chartboost = ChartBoost.getSharedChartBoost(owner.main);
        // Nothing is shown or logged unless an interstitial is cached.
        if (chartboost.hasCachedInterstitial())
        {
            chartboost.showInterstitial();
            FlurryHelper.logEvent("FullPageAdShown", "adProvider", "chartboost");
        }
    }

    Interstitial$ChartBoostAds(Interstitial interstitial)
    {
        owner = interstitial;
        // Each instance has its own lock and condition, pairing one fetch with its waiting thread.
        lock = new ReentrantLock();
        cond = lock.newCondition();
    }
}
