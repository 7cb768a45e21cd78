package com.ixtenix.tomsmessenger.character;

/**
 * Character voice effect.
 */
public enum VoiceEffect {
    /**
     * PIERRE is set only by an add-on voice string; NONE is the default.
     */
    NONE, PIERRE
}
