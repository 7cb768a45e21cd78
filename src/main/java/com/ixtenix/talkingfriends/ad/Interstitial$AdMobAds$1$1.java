package com.ixtenix.talkingfriends.ad;

import android.util.Log;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;

class Interstitial$AdMobAds$1$1
    implements AdListener
{

    final Interstitial$AdMobAds$1 task;

    public void onDismissScreen(Ad ad)
    {
        Log.d("==010==", "onDismissScreen");
    }

    /**
     * A failed load hands rotation on to the next provider.
     */
    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorcode)
    {
        Log.d("==010==", (new StringBuilder("failed to receive ad (")).append(errorcode).append(")").toString());
        task.ads.owner.nextProvider();
    }

    public void onLeaveApplication(Ad ad)
    {
        Log.d("==010==", "onLeaveApplication");
    }

    public void onPresentScreen(Ad ad)
    {
        Log.d("==010==", "onPresentScreen");
    }

    /**
     * A loaded ad is shown at once if playMaybe allows it.
     */
    public void onReceiveAd(Ad ad)
    {
        Log.d("==010==", "onReceiveAd");
        task.ads.owner.playMaybe();
    }

    Interstitial$AdMobAds$1$1(Interstitial$AdMobAds$1 task)
    {
        this.task = task;
    }
}
