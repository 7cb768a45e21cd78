/*
 * Mouth animation from the character id plus "_talk" at scale 480. VoiceInputListener picks one of
 * its frames per voice block.
 */
package com.ixtenix.tomsmessenger.animation;

import com.ixtenix.tomsmessenger.character.CharacterInfo;

/**
 * Animation of the talking mouth.
 */
final class TalkAnimation extends LowQualityAnimation {

    private CharacterInfo config;

    TalkAnimation(CharacterInfo config) {
        this.config = config;
        scale = 480f;

        loadAnimation(config.getId() + "_talk");
        playAll();
    }

}
