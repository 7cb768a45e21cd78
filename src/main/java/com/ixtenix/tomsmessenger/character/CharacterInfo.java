/*
 * Read-only description of a character: identity, idle animation, background height, pitch
 * settings, speech effect and readiness.
 */
package com.ixtenix.tomsmessenger.character;

import com.ixtenix.engine.pitch.PitchSettings;

public interface CharacterInfo {

    String getId();

    String getName();

    String getIdleAnimationDir();

    int getIdleAnimationImageIndex();

    boolean isHighBackground();

    PitchSettings getSoundProcessingSettings();

    VoiceEffect getSpeechEffect();

    boolean isReady();
}
