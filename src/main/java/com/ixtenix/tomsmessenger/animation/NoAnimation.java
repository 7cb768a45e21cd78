/*
 * Interactive still frame of the character that hosts a NoAnimationTask child playing the "no"
 * sequence. onStart loads the still at the background's sort index, marks frame 0 loaded, limits
 * the range to frames 0 to 1 and adds the child. detach recycles that still bitmap. The child
 * requests this player's stop when it is detached.
 */
package com.ixtenix.tomsmessenger.animation;

import com.ixtenix.engine.animation.Animation2;
import com.ixtenix.talkingfriends.playback.SimplePlayerBase;
import com.ixtenix.tomsmessenger.background.Background;
import com.ixtenix.tomsmessenger.character.CharacterInfo;

/**
 * Animation of the character saying "no".
 */
public final class NoAnimation extends SimplePlayerBase {

    private final Background character;
    private Animation2 animation;
    final CharacterInfo config;

    public NoAnimation(Background character, CharacterInfo config) {
        this.character = character;
        this.config = config;

        interactive = true;
    }

    @Override
    public final void onStart() {
        super.onStart();

        loadAnimation(character.getResourceName());

        showFrame(character.getSortIndex(config.isHighBackground()));

        frames.get(0).markLoaded();
        startFrame = 0;
        endFrame = 1;

        animation = new NoAnimationTask(this);
        addChild(animation);
    }

    @Override
    public final void detach() {
        super.detach();

        // Release the bitmap of the still frame
        frames.get(0).recycleBitmap();
    }

}
