// Stand-in for the AdMob SDK's ad type: it has no ad to give.
package com.google.ads;

public interface Ad {
}
