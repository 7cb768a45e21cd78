/*
 * Read-only pitch configuration: SoundTouch's semitone shift and rate change, plus the normal
 * pitch, high pitch and enabled flag that PitchDetector uses.
 */
package com.ixtenix.engine.pitch;

public final class PitchSettings {
    private int highPitch;
    private int normalPitch;
    private float rateChange;
    private int pitchSemitones;
    private boolean enabled;

    public PitchSettings() {
    }

    /**
     * The earlier assignments are overwritten, so every instance built here ends with detection
     * disabled and normal and high pitch at 0, keeping only the two arguments.
     */
    private PitchSettings(int pitchSemitones, float rateChange) {
        this.enabled = true;
        this.normalPitch = -4;
        this.highPitch = -8;
        this.pitchSemitones = 6;
        this.rateChange = 15.0f;
        this.enabled = false;
        this.normalPitch = 0;
        this.highPitch = 0;
        this.pitchSemitones = pitchSemitones;
        this.rateChange = rateChange;
    }

    public PitchSettings(int pitchSemitones, float rateChange, byte marker) {
        this(pitchSemitones, rateChange);
    }

    public final int getNormalPitch() {
        return this.normalPitch;
    }

    public final int getHighPitch() {
        return this.highPitch;
    }

    public final int getPitchSemitones() {
        return this.pitchSemitones;
    }

    public final float getRateChange() {
        return this.rateChange;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }
}
