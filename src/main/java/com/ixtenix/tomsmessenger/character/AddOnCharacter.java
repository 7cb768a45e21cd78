/*
 * Builds a character from an add-on's metadata. fromAddOn reads the ID, description, install state
 * and background size, plus a "|"-separated voice-options string that it turns into pitch, tempo
 * and speech effect. The resulting object keeps the add-on so later state changes can be matched
 * to it.
 */
package com.ixtenix.tomsmessenger.character;

import android.util.Log;

import com.ixtenix.talkingfriends.addon.AddOn;

import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class AddOnCharacter extends PresetCharacter {

    private static final String TAG = AddOnCharacter.class.getName();

    private AddOn addOn;

    private AddOnCharacter(String id, String name, boolean highBackground, boolean ready,
                           int pitchSemitones, float tempoChange, AddOn addOn, VoiceEffect speechEffect) {

        super(id, name, highBackground, ready, pitchSemitones, tempoChange, speechEffect);
        this.addOn = addOn;
    }

    public final AddOn getAddOn() {
        return addOn;
    }

    public static AddOnCharacter fromAddOn(AddOn addOn) {

        // ID.
        String id = addOn.getId();
        // A null or empty ID throws here; reloadCharacters catches it and skips the add-on.
        Assert.hasText(id, "id must not be empty");

        // Display name.
        String displayName = addOn.getDescription();

        // Determine ready state.
        boolean ready = addOn.getState().isInstalled() || "tom".equals(id) || "ben".equals(id);

        // Determine high background.
        String stringBackground = addOn.getBackgrounds();
        String stringVopt = addOn.getVopt();
        // Only the exact value "lo" gives a low background; null or any other value gives a high
        // one.
        boolean highBackground = !"lo".equals(stringBackground);

        // Pitch and temp.
        int pitchSemitones = 0;
        float tempoChange = 0f;
        VoiceEffect speechEffect = VoiceEffect.NONE;
        try {
            // Spring's tokenizer trims tokens and drops empty ones, so an empty field shifts every
            // later position.
            String vopt[] = StringUtils.tokenizeToStringArray(stringVopt, "|");
            // Needs at least six tokens with "s" first; otherwise pitch and tempo stay 0 and the
            // effect stays NONE.
            if (vopt.length > 5 && "s".equals(vopt[0])) {
                // Values are in 64ths: "320" gives 320/64 = 5 semitones, and "352" gives 5.5,
                // which rounds to 6.
                pitchSemitones = Math.round(Float.parseFloat(vopt[2]) / 64f);
                // Kept fractional: "960" gives 15.0 and "-640" gives -10.0.
                tempoChange = Float.parseFloat(vopt[3]) / 64f;

                // Needs at least eight tokens, with the token at index 6 being "1" and the one at
                // index 7 being "p".
                if (vopt.length > 7 && "1".equals(vopt[6]) && "p".equals(vopt[7])) {
                    speechEffect = VoiceEffect.PIERRE;
                }
            }

        } catch (Exception e) {
            // Catch all errors.
            Log.e(TAG, "Cannot parse voice parameters " + stringVopt +
                    " for characterId=" + id, e);
        }

        // If parsing failed partway, values already parsed are kept, e.g. a valid pitch with tempo
        // left at 0.
        return new AddOnCharacter(id, displayName, highBackground, ready, pitchSemitones,
                tempoChange, addOn, speechEffect);
    }

    @Override
    public final String toString() {
        return "AddOnCharacterInfo [getId()=" + getId() + ", getName()="
                + getName() + ", getIdleAnimationDir()="
                + getIdleAnimationDir() + ", getIdleAnimationImageIndex()="
                + getIdleAnimationImageIndex() + ", isHighBackground()="
                + isHighBackground() + ", getSoundProcessingSettings()=" +
                getSoundProcessingSettings() + ", isReady()=" + isReady() + ", addOn=" + addOn + "]";
    }
}
