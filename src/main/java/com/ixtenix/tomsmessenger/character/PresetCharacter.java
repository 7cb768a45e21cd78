/*
 * Fills in a character from fixed values. The idle animation folder is the ID plus "_nono" (e.g.
 * "tom" gives "tom_nono"), starting at image 0. Pitch semitones and tempo change go into new pitch
 * settings.
 */
package com.ixtenix.tomsmessenger.character;

import com.ixtenix.engine.pitch.PitchSettings;

/**
 * Preset character information.
 */
public class PresetCharacter extends DefaultCharacterInfo {

    public PresetCharacter(String id, String name, boolean highBackground, boolean ready,
                           int pitchSemitones, float tempoChange, VoiceEffect speechEffect) {

        setId(id);
        setName(name);
        setReady(ready);

        setIdleAnimationDir(id + "_nono");
        resetIdleAnimationImageIndex();

        setHighBackground(highBackground);
        setSoundProcessingSettings(new PitchSettings(pitchSemitones, tempoChange, (byte) 0));
        setSpeechEffect(speechEffect);
    }

}
