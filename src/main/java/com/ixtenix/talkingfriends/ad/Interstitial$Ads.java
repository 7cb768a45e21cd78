package com.ixtenix.talkingfriends.ad;

/**
 * One provider: newInstance gives a fresh object for each fetch.
 */
interface Interstitial$Ads
{

    public abstract Interstitial$Ads newInstance();

    public abstract void fetchAd();

    public abstract void showAd();
}
