package com.ixtenix.tomsmessenger;

/**
 * Ways the main activity is started or changes state.
 */
public enum LaunchType {

    COLD_START,

    HOT_START,

    PAUSE,

    FOCUS
}
