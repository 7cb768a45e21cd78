package com.ixtenix.talkingfriends.ad;

import android.util.Log;

import com.mobclix.android.sdk.MobclixFullScreenAdView;
import com.mobclix.android.sdk.MobclixFullScreenAdViewListener;

class Interstitial$MobclixAds$1$1
    implements MobclixFullScreenAdViewListener
{

    final Interstitial$MobclixAds$1 task;

    public String keywords()
    {
        return null;
    }

    public void onDismissAd(MobclixFullScreenAdView mobclixfullscreenadview)
    {
        Log.d("==010==", "onDismissAd");
    }

    /**
     * A failed load hands rotation on to the next provider.
     */
    public void onFailedLoad(MobclixFullScreenAdView mobclixfullscreenadview, int i)
    {
        Log.d("==010==", "onFailedLoad");
        task.ads.owner.nextProvider();
    }

    /**
     * A finished load tries to show the ad right away.
     */
    public void onFinishLoad(MobclixFullScreenAdView mobclixfullscreenadview)
    {
        Log.d("==010==", "onFinishLoad");
        task.ads.owner.playMaybe();
    }

    public void onPresentAd(MobclixFullScreenAdView mobclixfullscreenadview)
    {
        Log.d("==010==", "onPresentAd");
    }

    public String query()
    {
        return null;
    }

    Interstitial$MobclixAds$1$1(Interstitial$MobclixAds$1 task)
    {
        this.task = task;
    }
}
