/*
 * Base of the child task animations; every instance starts with the inherited locked flag set.
 */
package com.ixtenix.tomsmessenger.animation;

import com.ixtenix.talkingfriends.playback.EnginePlayerBase;

public abstract class BaseAnimation extends EnginePlayerBase {

    public BaseAnimation() {
        locked = true;
    }

}
