package com.ixtenix.talkingfriends.ad.custom;

import java.util.concurrent.Callable;

/**
 * Downloads the next ad and loads it into the WebView being prepared; runs on a worker thread.
 */
class AdFetchTask implements Callable<Ad> {

    final O7AdView adView;

    AdFetchTask(O7AdView adView) {
        this.adView = adView;
    }

    @Override
    public Ad call() throws Exception {
        Ad ad = adView.getAdFromAdServer();
        // When the server gives no ad, the WebView is left as it is and null is returned.
        if (ad != null) {
            adView.displayAdInWebView(ad);
        }
        return ad;
    }
}
