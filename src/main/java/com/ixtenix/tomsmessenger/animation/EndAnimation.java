/*
 * End sequence loaded from the character id plus "_end" at scale 480. Its add-ons use
 * LowQualityAnimation's "defaultLow" default folder.
 */
package com.ixtenix.tomsmessenger.animation;

import com.ixtenix.tomsmessenger.character.CharacterInfo;

/**
 * End animation of the character.
 */
final class EndAnimation extends LowQualityAnimation {

    private CharacterInfo config;

    EndAnimation(CharacterInfo config) {
        this.config = config;
        scale = 480f;

        loadAnimation(config.getId() + "_end");
        playAll();
    }

}
