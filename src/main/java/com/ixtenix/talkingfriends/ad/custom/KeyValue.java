package com.ixtenix.talkingfriends.ad.custom;

/**
 * Helper class for keeping track of the parameters for requesting ads.
 */
class KeyValue {
    /**
     * Name and value of one ad-request query parameter, appended to the URL without encoding.
     */
    public String key;
    public String value;
    
    final O7AdView adView;

    public KeyValue(O7AdView adView, String key, String value) {
        this.adView = adView;
        this.key = key;
        this.value = value;
    }

}
