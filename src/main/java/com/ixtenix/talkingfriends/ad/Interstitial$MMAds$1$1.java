package com.ixtenix.talkingfriends.ad;

import android.util.Log;

import com.millennialmedia.android.MMAdView;

class Interstitial$MMAds$1$1
    implements MMAdView.MMAdListener
{

    final Interstitial$MMAds$1 task;

    /**
     * Plays only when check() confirms an ad is ready; otherwise nothing happens and rotation does
     * not advance.
     */
    public void MMAdCachingCompleted(MMAdView mmadview, boolean flag)
    {
        Log.d("==010==", "MMAdCachingCompleted");
        if (task.ads.interAdView.check())
        {
            task.ads.owner.playMaybe();
        }
    }

    public void MMAdClickedToNewBrowser(MMAdView mmadview)
    {
        Log.d("==010==", "MMAdClickedToNewBrowser");
    }

    public void MMAdClickedToOverlay(MMAdView mmadview)
    {
        Log.d("==010==", "MMAdClickedToOverlay");
    }

    /**
     * A failed load hands rotation on to the next provider.
     */
    public void MMAdFailed(MMAdView mmadview)
    {
        Log.d("==010==", "MMAdFailed");
        task.ads.owner.nextProvider();
    }

    public void MMAdOverlayLaunched(MMAdView mmadview)
    {
        Log.d("==010==", "MMAdOverlayLaunched");
    }

    public void MMAdRequestIsCaching(MMAdView mmadview)
    {
        Log.d("==010==", "MMAdRequestIsCaching");
    }

    public void MMAdReturned(MMAdView mmadview)
    {
        Log.d("==010==", "MMAdReturned");
    }

    Interstitial$MMAds$1$1(Interstitial$MMAds$1 task)
    {
        this.task = task;
    }
}
