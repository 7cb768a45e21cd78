package com.ixtenix.talkingfriends.ad;

import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

class Interstitial$AdMobAds$1
    implements Runnable
{

    final Interstitial$AdMobAds ads;

    /**
     * Runs on the UI thread; the listener created here reports back to the owning Interstitial.
     */
    public void run()
    {
        ads.interstitial = new InterstitialAd(ads.owner.main, "");
        AdRequest adrequest = new AdRequest();
        ads.interstitial.setAdListener(new Interstitial$AdMobAds$1$1(this));
        ads.interstitial.loadAd(adrequest);
    }

    Interstitial$AdMobAds$1(Interstitial$AdMobAds ads)
    {
        this.ads = ads;
    }
}
