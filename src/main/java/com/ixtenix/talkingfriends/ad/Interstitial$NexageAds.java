package com.ixtenix.talkingfriends.ad;

import android.util.Log;

import com.nexage.android.NexageInterstitial;
import com.nexage.android.NexageInterstitialListener;
import com.ixtenix.talkingfriends.FlurryHelper;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;

class Interstitial$NexageAds
    implements NexageInterstitialListener, Interstitial$Ads
{

    private NexageInterstitial ad;
    final Interstitial owner;

    public Interstitial$NexageAds newInstance()
    {
        return new Interstitial$NexageAds(owner);
    }

    public void fetchAd()
    {
        // Sharing mode adds the test_ prefix to the placement name. The created object is not
        // kept; it is saved only once the received callback hands it back.
        new NexageInterstitial((new StringBuilder()).append(TalkingFriendsApplication.isSharingEnabled() ? "test_" : "").append("interstitial").toString(), owner.main, this);
    }

    public void onInterstitialDisplay(NexageInterstitial nexageinterstitial)
    {
        Log.d("==010==", "onInterstitialDisplay");
    }

    public void onInterstitialFailedToReceive(NexageInterstitial nexageinterstitial)
    {
        Log.d("==010==", "onInterstitialFailedToReceive");
        owner.nextProvider();
    }

    public void onInterstitialReceived(NexageInterstitial nexageinterstitial)
    {
        Log.d("==010==", "onInterstitialReceived");
        // The ad is stored before playMaybe so that showAd can display it.
        ad = nexageinterstitial;
        owner.playMaybe();
    }

    public void showAd()
    {
        // If no ad has been received, nothing is shown and nothing is logged.
        if (ad != null)
        {
            FlurryHelper.logEvent("FullPageAdShown", "adProvider", "nexage");
            ad.display(null);
        }
    }

    Interstitial$NexageAds(Interstitial interstitial)
    {
        owner = interstitial;
    }
}
