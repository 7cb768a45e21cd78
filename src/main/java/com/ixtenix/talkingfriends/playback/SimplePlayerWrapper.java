/*
 * Seals loadAddOns as a final no-op for subclasses of this player base.
 */
package com.ixtenix.talkingfriends.playback;

public abstract class SimplePlayerWrapper extends EnginePlayerBase {

    @Override
    protected final void loadAddOns() {
        // make it FINAL
    }

}
