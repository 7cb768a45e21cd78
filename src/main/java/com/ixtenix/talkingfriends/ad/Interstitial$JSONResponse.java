package com.ixtenix.talkingfriends.ad;

import com.ixtenix.funnetworks.util.NonObfuscatable;

class Interstitial$JSONResponse
    implements NonObfuscatable
{

    String fullPageAdProviders[];
    long adFullScreenTimespan;

    Interstitial$JSONResponse()
    {
        // Default of 300 seconds between ads when no stored response exists.
        adFullScreenTimespan = 300L;
    }
}
