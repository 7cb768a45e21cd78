package com.ixtenix.talkingfriends.playback;

import com.ixtenix.engine.animation.PlainAnimation;

/**
 * Base for plain animations whose loadAddOns hook is sealed as a no-op so subclasses cannot add
 * add-ons.
 */
public abstract class SimplePlayerBase extends PlainAnimation {

    @Override
    protected final void loadAddOns() {
        // make it FINAL
    }

}
