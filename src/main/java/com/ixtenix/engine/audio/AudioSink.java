/*
 * Receives captured sample buffers from AudioEngine and supplies input levels and a buffer-size
 * factor.
 */
package com.ixtenix.engine.audio;

public interface AudioSink {
    public boolean isEnabled();

    public void reset();

    public void onSamples(short[] samples);

    public int getLevel(int sensitivity);

    public int getBufferFactor();
}
