/*
 * Engine player whose add-on animations get "defaultLow" as their default folder; EndAnimation and
 * TalkAnimation extend it.
 */
package com.ixtenix.tomsmessenger.animation;

import com.ixtenix.engine.animation.AddOnAnimation;
import com.ixtenix.talkingfriends.addon.AddOn;
import com.ixtenix.talkingfriends.playback.EnginePlayerBase;

public class LowQualityAnimation extends EnginePlayerBase {

    /**
     * Declared final so subclasses cannot drop the low default folder.
     */
    @Override
    protected final AddOnAnimation createAddOn(AddOn addOn) {
        AddOnAnimation addOnAnimation = super.createAddOn(addOn);
        addOnAnimation.defaultFolder = "defaultLow";
        return addOnAnimation;
    }

}
