/*
 * Mutable character description behind preset and add-on characters. Subclasses fill it through
 * the setters in their constructors. CharacterManager later changes the ready flag through
 * setReady when an add-on's installed state changes.
 */
package com.ixtenix.tomsmessenger.character;

import com.ixtenix.engine.pitch.PitchSettings;

public class DefaultCharacterInfo implements CharacterInfo {

    private String id;
    private String name;

    private String idleAnimationDir;
    private int idleAnimationImageIndex;

    private boolean highBackground;
    /**
     * Null until a subclass sets it.
     */
    private PitchSettings soundProcessingSettings;
    /**
     * Starts as NONE, so a character built without an effect still returns one.
     */
    private VoiceEffect speechEffect = VoiceEffect.NONE;
    /**
     * Whether the character can be used now; for add-on characters this follows installation.
     */
    private boolean ready;

    @Override
    public final String getId() {
        return id;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final String getIdleAnimationDir() {
        return idleAnimationDir;
    }

    @Override
    public final int getIdleAnimationImageIndex() {
        return idleAnimationImageIndex;
    }

    @Override
    public final boolean isHighBackground() {
        return highBackground;
    }

    @Override
    public final PitchSettings getSoundProcessingSettings() {
        return soundProcessingSettings;
    }

    @Override
    public final VoiceEffect getSpeechEffect() {
        return speechEffect;
    }

    @Override
    public final boolean isReady() {
        return ready;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setIdleAnimationDir(String idleAnimationDir) {
        this.idleAnimationDir = idleAnimationDir;
    }

    /**
     * No setter takes an arbitrary index; the value can only be put back to 0.
     */
    public final void resetIdleAnimationImageIndex() {
        this.idleAnimationImageIndex = 0;
    }

    public final void setHighBackground(boolean highBackground) {
        this.highBackground = highBackground;
    }

    public final void setSoundProcessingSettings(PitchSettings soundProcessingSettings) {
        this.soundProcessingSettings = soundProcessingSettings;
    }

    public final void setSpeechEffect(VoiceEffect speechEffect) {
        this.speechEffect = speechEffect;
    }

    /**
     * Called from CharacterManager.onEvent when an add-on's installed state changes.
     */
    public final void setReady(boolean ready) {
        this.ready = ready;
    }

    @Override
    public String toString() {
        // Includes every field, so a log line shows the full state.
        return "DefaultCharacterInfo [id=" + id + ", name=" + name
                + ", idleAnimationDir=" + idleAnimationDir
                + ", idleAnimationImageIndex=" + idleAnimationImageIndex
                + ", highBackground=" + highBackground
                + ", soundProcessingSettings=" + soundProcessingSettings
                + ", speechEffect=" + speechEffect
                + ", ready=" + ready + "]";
    }
}
