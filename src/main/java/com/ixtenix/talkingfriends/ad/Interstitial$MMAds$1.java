package com.ixtenix.talkingfriends.ad;

import com.millennialmedia.android.MMAdView;

class Interstitial$MMAds$1
    implements Runnable
{

    final Interstitial$MMAds ads;

    public void run()
    {
        // Built on the UI thread; the listener reports caching results to the owner.
        ads.interAdView = new MMAdView(ads.owner.main, "", "MMFullScreenAdTransition", true, null);
        ads.interAdView.setId(0x711e41a1);
        ads.interAdView.setListener(new Interstitial$MMAds$1$1(this));
        ads.interAdView.fetch();
    }

    Interstitial$MMAds$1(Interstitial$MMAds ads)
    {
        this.ads = ads;
    }
}
