/*
 * Still frame of the character loaded from its resource name plus "_480" at scale 480 and shown at
 * the background's sort index. FrameBuilder uses its frame 0 as the base slot of each closing
 * frame.
 */
package com.ixtenix.tomsmessenger.animation;

import com.ixtenix.talkingfriends.playback.SimplePlayerBase;
import com.ixtenix.tomsmessenger.background.Background;
import com.ixtenix.tomsmessenger.character.CharacterInfo;

/**
 * Initial frames of the animation.
 */
final class Start480Animation extends SimplePlayerBase {

    private Background character;
    private CharacterInfo config;

    Start480Animation(Background character, CharacterInfo config) {
        this.character = character;
        this.config = config;
        scale = 480f;

        loadAnimation(character.getResourceName() + "_480");
        showFrame(character.getSortIndex(config.isHighBackground()));
    }

}
