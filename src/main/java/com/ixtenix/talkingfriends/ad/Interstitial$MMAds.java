package com.ixtenix.talkingfriends.ad;

import com.millennialmedia.android.MMAdView;
import com.ixtenix.talkingfriends.FlurryHelper;

class Interstitial$MMAds
    implements Interstitial$Ads
{

    MMAdView interAdView;
    final Interstitial owner;

    public Interstitial$MMAds newInstance()
    {
        return new Interstitial$MMAds(owner);
    }

    public void fetchAd()
    {
        // The view must be built on the UI thread, so the work is posted.
        owner.main.runOnUiThread(new Interstitial$MMAds$1(this));
    }

    public void showAd()
    {
        FlurryHelper.logEvent("FullPageAdShown", "adProvider", "millennialmedia");
        // interAdView is set only by the posted task, so showing before fetch has run throws.
        interAdView.display();
    }

    private Interstitial$MMAds(Interstitial interstitial)
    {
        owner = interstitial;
    }
}
