package com.ixtenix.talkingfriends.ad;

import com.google.ads.InterstitialAd;
import com.ixtenix.talkingfriends.FlurryHelper;

class Interstitial$AdMobAds
    implements Interstitial$Ads
{

    InterstitialAd interstitial;
    final Interstitial owner;

    public Interstitial$AdMobAds newInstance()
    {
        return new Interstitial$AdMobAds(owner);
    }

    public void fetchAd()
    {
        // The ad view must be built on the UI thread, so the work is posted.
        owner.main.runOnUiThread(new Interstitial$AdMobAds$1(this));
    }

    /**
     * interstitial is set only by the posted task, so calling this before fetchAd has run throws.
     */
    public void showAd()
    {
        FlurryHelper.logEvent("FullPageAdShown", "adProvider", "admob");
        interstitial.show();
    }

    Interstitial$AdMobAds(Interstitial owner)
    {
        this.owner = owner;
    }
}
