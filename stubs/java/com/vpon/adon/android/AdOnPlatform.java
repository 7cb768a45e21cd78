// Stand-in for the Vpon AdOn platform choice.
package com.vpon.adon.android;

public enum AdOnPlatform { CN, TW }
