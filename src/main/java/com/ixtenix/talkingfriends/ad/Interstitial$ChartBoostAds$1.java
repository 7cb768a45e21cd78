package com.ixtenix.talkingfriends.ad;

import android.util.Log;
import android.view.View;

import com.chartboost.sdk.ChartBoostDelegate;

class Interstitial$ChartBoostAds$1 extends ChartBoostDelegate
{

    final Interstitial$ChartBoostAds ads;

    public void didClickInterstitial(View view)
    {
        Log.d("==010==", "didClickInterstitial");
    }

    public void didCloseInterstitial(View view)
    {
        Log.d("==010==", "didCloseInterstitial");
    }

    public void didDismissInterstitial(View view)
    {
        Log.d("==010==", "didDismissInterstitial");
    }

    /**
     * Wakes the waiting thread early; it then finds no cached ad and moves to the next provider.
     */
    public void didFailToLoadInterstitial()
    {
        Log.d("==010==", "didFailToLoadInterstitial");
        ads.lock.lock();
        try
        {
            ads.cond.signal();
        } finally
        {
            ads.lock.unlock();
        }
    }

    /**
     * Signals the waiter once display is requested, and returning true lets ChartBoost show the
     * ad.
     */
    public boolean shouldDisplayInterstitial(View view)
    {
        Log.d("==010==", "shouldDisplayInterstitial");
        ads.lock.lock();
        try
        {
            ads.cond.signal();
        } finally
        {
            ads.lock.unlock();
        }
        return true;
    }

    public boolean shouldRequestInterstitial()
    {
        Log.d("==010==", "shouldRequestInterstitial");
        return true;
    }

    Interstitial$ChartBoostAds$1(Interstitial$ChartBoostAds ads)
    {
        this.ads = ads;
    }
}
