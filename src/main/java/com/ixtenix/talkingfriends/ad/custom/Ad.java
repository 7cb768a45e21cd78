package com.ixtenix.talkingfriends.ad.custom;

/**
 * An ad from the app's own ad server; a tap opens its action URL.
 */
public interface Ad {

    /**
     * The link a tap on the ad opens.
     */
    String getActionUrl();
}
