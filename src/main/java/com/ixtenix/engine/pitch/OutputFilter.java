package com.ixtenix.engine.pitch;

/**
 * The output voice effect that JSoundTouch.nasalizer_create prepares; with no effect set up the
 * processed samples pass unchanged.
 */
final class OutputFilter {

    /**
     * Returns the same array, not a copy, so a caller's later writes show through.
     */
    static short[] apply(short[] samples) {
        return samples;
    }
}
