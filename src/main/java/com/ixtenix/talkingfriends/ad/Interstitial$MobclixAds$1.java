package com.ixtenix.talkingfriends.ad;

import com.mobclix.android.sdk.MobclixFullScreenAdView;

class Interstitial$MobclixAds$1
    implements Runnable
{

    final Interstitial$MobclixAds ads;

    /**
     * Runs on the UI thread; the listener links load results back to the owner.
     */
    public void run()
    {
        ads.fsAdView = new MobclixFullScreenAdView(ads.owner.main);
        ads.fsAdView.addMobclixAdViewListener(new Interstitial$MobclixAds$1$1(this));
        ads.fsAdView.requestAd();
    }

    Interstitial$MobclixAds$1(Interstitial$MobclixAds ads)
    {
        this.ads = ads;
    }
}
