package com.ixtenix.talkingfriends.ad;

import java.util.concurrent.TimeUnit;

class Interstitial$ChartBoostAds$2$1 extends Thread
{

    final Interstitial$ChartBoostAds$2 task;

    public void run()
    {
        // give chartboost up to 5 seconds to load the interstitial
        task.ads.lock.lock();
        try
        {
            // The wait ends on a signal from the delegate or after 5 seconds; an interrupt is
            // ignored, so the cache check still runs.
            task.ads.cond.await(5L, TimeUnit.SECONDS);
        } catch (InterruptedException interruptedexception)
        {
        } finally
        {
            task.ads.lock.unlock();
        }
        // The cache state decides the outcome, not which signal woke the thread.
        if (task.cb.hasCachedInterstitial())
        {
            task.ads.owner.playMaybe();
        } else
        {
            task.ads.owner.nextProvider();
        }
    }

    Interstitial$ChartBoostAds$2$1(Interstitial$ChartBoostAds$2 task)
    {
        this.task = task;
    }
}
