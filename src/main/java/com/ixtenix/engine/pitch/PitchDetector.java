/*
 * Holds back the first half second of started input, estimates its pitch, and switches the shared
 * SoundTouch pitch to the settings' normal or high value before any of that audio is shifted.
 * SoundTouchProcessor calls feedSamples for each started chunk; a true result means the detector
 * has taken the chunk. On the call that reaches the target, the detector itself pushes the whole
 * collected buffer into SoundTouch and the processor's output list. After that, or when detection
 * is disabled, it returns false and the processor handles chunks directly. reset must run before
 * feeding, since it creates the lists.
 */
package com.ixtenix.engine.pitch;

import com.ixtenix.soundtouch.ShortArray;

import java.util.LinkedList;
import java.util.List;

public final class PitchDetector {
    private List<short[]> buffers;
    private List<Integer> bufferSizes;
    private boolean analyzed;
    private boolean enabled;
    private SoundTouchProcessor playback;
    private int currentPitch;
    private int targetSamples;
    private int totalSamples;

    public PitchDetector() {
    }

    public PitchDetector(SoundTouchProcessor playback) {
        this.enabled = true;
        this.playback = playback;
        this.currentPitch = playback.getSettings().getNormalPitch();
        this.enabled = playback.getSettings().isEnabled();
    }

    public final void reset() {
        this.buffers = new LinkedList<>();
        this.bufferSizes = new LinkedList<>();
        this.totalSamples = 0;
        // Half a second of samples, e.g. 8000 at 16000 Hz.
        this.targetSamples = this.playback.sampleRate / 2;
        this.analyzed = false;
    }

    public final boolean feedSamples(short[] input, int size) {
        int i;
        boolean consumed = false;
        if (!this.analyzed && this.enabled) {
            // Copies the chunk so later changes to the caller's array do not alter what is
            // analysed.
            short[] copy = new short[size];
            System.arraycopy(input, 0, copy, 0, size);
            this.buffers.add(copy);
            this.bufferSizes.add(size);
            this.totalSamples += size;
            if (this.totalSamples < this.targetSamples) {
                consumed = true;
            } else {
                this.analyzed = true;
                short[] buffer = new short[this.totalSamples];
                int pos = 0;
                for (i = 0; i < this.buffers.size(); i++) {
                    System.arraycopy(this.buffers.get(i), 0, buffer, pos, this.bufferSizes.get(i));
                    pos += this.bufferSizes.get(i);
                }
                int length = buffer.length;
                // Average magnitude difference over lags between 400 Hz and 80 Hz.
                int minLag = this.playback.sampleRate / 400;
                int maxLag = this.playback.sampleRate / 80;
                float minMean = -1.0f;
                int bestLag = 0;
                // At 16000 Hz lags run from 200 down to 41; the strict comparison keeps the
                // longest lag among equal means.
                for (int lag = maxLag; lag > minLag; lag--) {
                    float sum = 0.0f;
                    for (i = 0; i < length - lag; i++) {
                        int diff = buffer[i] - buffer[i + lag];
                        if (diff < 0) {
                            diff = -diff;
                        }
                        sum += (float) diff;
                    }
                    float mean = sum / (length - lag);
                    if (mean < minMean || minMean < 0.0f) {
                        minMean = mean;
                        bestLag = lag;
                    }
                }
                if (bestLag > 0) {
                    // Converts the lag to a frequency, e.g. 16000/100 = 160 Hz; anything above 300
                    // Hz selects the high pitch.
                    bestLag = this.playback.sampleRate / bestLag;
                } else {
                    bestLag = 0;
                }
                int normalPitch = this.playback.getSettings().getNormalPitch();
                if (bestLag > 300) {
                    normalPitch = this.playback.getSettings().getHighPitch();
                }
                if (this.currentPitch != normalPitch) {
                    this.currentPitch = normalPitch;
                    this.playback.soundTouch.setPitchSemiTones(normalPitch);
                }
                // The joined buffer goes into SoundTouch through a native ShortArray, which is
                // freed with delete after putSamples.
                ShortArray rawSamples = new ShortArray(buffer.length);
                for (int j = 0; j < buffer.length; j++) {
                    rawSamples.setitem(j, buffer[j]);
                }
                this.playback.soundTouch.putSamples(rawSamples.cast(), buffer.length);
                this.playback.addOutput(buffer, buffer.length);
                rawSamples.delete();
                consumed = true;
            }
        }
        return consumed;
    }
}
