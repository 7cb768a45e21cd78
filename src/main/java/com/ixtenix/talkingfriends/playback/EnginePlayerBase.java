/*
 * Gives each subclass an Animation2 constructed with the byte argument 0.
 */
package com.ixtenix.talkingfriends.playback;

import com.ixtenix.engine.animation.Animation2;

public abstract class EnginePlayerBase extends Animation2 {

	public EnginePlayerBase() {
		super((byte) 0);
	}
}
