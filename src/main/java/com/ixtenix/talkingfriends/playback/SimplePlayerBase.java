package com.ixtenix.talkingfriends.playback;

import com.ixtenix.engine.animation.PlainAnimation;

/**
 * Base for plain animations whose loadExtras hook is sealed as a no-op so subclasses cannot add
 * extras.
 */
public abstract class SimplePlayerBase extends PlainAnimation {

    @Override
    protected final void loadExtras() {
        // make it FINAL
    }

}
