package com.ixtenix.engine.audio;

import java.util.Arrays;

public class SilentClip extends AudioClip {

    /** Append position in samples; the writer moves length along with it. */
    public int writePos;

    public SilentClip() {

    }

    /**
     * Zeroes the given buffer in place. size is unused; length starts at 0 and grows as samples are
     * appended.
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
