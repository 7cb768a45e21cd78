package com.ixtenix.talkingfriends.ad.custom;

/**
 * An ad from the Outfit7 AdServer; a tap opens its action URL.
 */
public interface Ad {

    String getActionUrl();
}
