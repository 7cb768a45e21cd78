/*
 * Tests voice activity tracking in SoundTouchProcessor by feeding 100 ms chunks of seeded noise
 * and a synthetic voiced signal, then checking when isStarted and isFinished turn true. speech and
 * frequency are public helpers for building and measuring such chunks.
 */
package com.ixtenix.engine.pitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Random;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SoundTouchProcessorTest {

    /**
     * CHUNK is 1600 samples, which is 100 ms at 16 kHz, so the chunk counts below read as tenths
     * of a second.
     */
    static final int RATE = 16000, CHUNK = RATE / 10;

    /** Voiced sound at f0 with two harmonics and a syllable envelope; chunk index c. */
    public static short[] speech(int c, double f0) {
        short[] s = new short[CHUNK];
        for (int i = 0; i < CHUNK; i++) {
            // t runs on from chunk to chunk, so successive calls join without a phase jump; env
            // swings between 0.4 and 1.0 four times a second.
            double t = (c * CHUNK + i) / (double) RATE, env = 0.7 + 0.3 * Math.sin(2 * Math.PI * 4 * t);
            // Dividing by 1.3 keeps the peak at or below 9000, because the two sines sum to at
            // most 1.3 in magnitude, so the cast to short never wraps.
            s[i] = (short) (9000 * env * (Math.sin(2 * Math.PI * f0 * t) + 0.3 * Math.sin(4 * Math.PI * f0 * t)) / 1.3);
        }
        return s;
    }

    static short[] noise(Random r, int amplitude) {
        short[] s = new short[CHUNK];
        for (int i = 0; i < CHUNK; i++) s[i] = (short) (r.nextInt(2 * amplitude + 1) - amplitude);
        return s;
    }

    @Test
    public void speechStartsAfterNoiseAndEndsAfterHalfASecondOfSilence() {
        // The three counts equal 60 s, 0.2 s and 1 s of samples at RATE.
        SoundTouchProcessor p = new SoundTouchProcessor(new PitchSettings(0, 0f, (byte) 0), RATE * 60, RATE / 5, RATE);
        Random r = new Random(1);
        for (int c = 0; c < 5; c++) p.processSamples(noise(r, 300), CHUNK);
        // A rise that stays within the margin above the room noise is no speech.
        for (int c = 0; c < 3; c++) p.processSamples(noise(r, 1500), CHUNK);
        assertFalse(p.isStarted());
        p.processSamples(speech(0, 150), CHUNK);
        assertTrue(p.isStarted());
        for (int c = 1; c < 10; c++) p.processSamples(speech(c, 150), CHUNK);
        // Four quiet chunks make 0.4 s, short of the half second; the fifth reaches it.
        for (int c = 0; c < 4; c++) p.processSamples(noise(r, 300), CHUNK);
        assertFalse(p.isFinished());
        p.processSamples(noise(r, 300), CHUNK);
        assertTrue(p.isFinished());
        p.reset();
        assertFalse(p.isStarted());
    }

    /** Zero crossings per second in samples [from, to). */
    public static double frequency(short[] s, int from, int to) {
        int z = 0;
        // Counts only upward crossings, about one per cycle of a pure tone: 150 Hz over 1600
        // samples gives about 15, and 15 * 16000 / 1600 = 150.
        for (int i = from + 1; i < to; i++) if (s[i - 1] < 0 && s[i] >= 0) z++;
        return z * (double) RATE / (to - from);
    }
}
