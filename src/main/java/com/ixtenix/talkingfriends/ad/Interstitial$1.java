/*
 * Declares an empty class in this package; it has no members.
 */
package com.ixtenix.talkingfriends.ad;

class Interstitial$1
{

}
