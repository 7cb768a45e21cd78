package com.ixtenix.talkingfriends.ad;

import com.mobclix.android.sdk.MobclixFullScreenAdView;
import com.ixtenix.talkingfriends.FlurryHelper;

class Interstitial$MobclixAds
    implements Interstitial$Ads
{

    MobclixFullScreenAdView fsAdView;
    final Interstitial owner;

    public Interstitial$MobclixAds newInstance()
    {
        return new Interstitial$MobclixAds(owner);
    }

    public void fetchAd()
    {
        // The view must be built on the UI thread, so the work is posted.
        owner.main.runOnUiThread(new Interstitial$MobclixAds$1(this));
    }

    public void showAd()
    {
        FlurryHelper.logEvent("FullPageAdShown", "adProvider", "mobclix");
        // fsAdView is set only by the posted task, so showing before fetch has run throws.
        fsAdView.displayRequestedAd();
    }

    Interstitial$MobclixAds(Interstitial interstitial)
    {
        owner = interstitial;
    }
}
