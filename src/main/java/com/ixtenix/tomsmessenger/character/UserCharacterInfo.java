/*
 * Fixed character for the user, with ID "_user" and name "You". It has no idle animation, a low
 * background, no speech effect and is never ready.
 */
package com.ixtenix.tomsmessenger.character;

import com.ixtenix.engine.pitch.PitchSettings;

public final class UserCharacterInfo implements CharacterInfo {

    @Override
    public final String getId() {
        return "_user";
    }

    @Override
    public final String getName() {
        return "You";
    }

    @Override
    public final String getIdleAnimationDir() {
        return null;
    }

    @Override
    public final int getIdleAnimationImageIndex() {
        return 0;
    }

    @Override
    public final boolean isHighBackground() {
        return false;
    }

    @Override
    public final PitchSettings getSoundProcessingSettings() {
        // Each call creates a new settings object with zero pitch and tempo.
        return new PitchSettings(0, 0f, (byte) 0);
    }

    @Override
    public final VoiceEffect getSpeechEffect() {
        return VoiceEffect.NONE;
    }

    @Override
    public final boolean isReady() {
        return false;
    }
}
