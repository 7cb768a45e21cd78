package com.ixtenix.engine.audio;

import java.util.Arrays;

public class SilentClip extends AudioClip {

    public SilentClip() {

    }

    /**
     * Zeroes the given buffer in place. size is unused, and length stays 0, so play returns
     * without playing.
     */
    public SilentClip(short[] buffer, int size) {
        length = 0;
        if (buffer != null) {
            samples = buffer;
            if (samples.length > 0) {
                Arrays.fill(samples, 0, samples.length, (short) 0);
            }
        }
    }

}
