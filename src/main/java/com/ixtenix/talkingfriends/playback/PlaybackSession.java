package com.ixtenix.talkingfriends.playback;

import com.ixtenix.statemachine.State;
import com.ixtenix.statemachine.StateMachine;

/**
 * Repeating player bound to a state machine; loadAddOns is sealed as a no-op for every session.
 */
public class PlaybackSession extends RepeatingPlayer {
	
	public PlaybackSession(StateMachine host, com.ixtenix.statemachine.State expectedState, String resourceName, int level) {
		super(host, expectedState, resourceName, level);
	}
	
	@Override
	protected final void loadAddOns() {
		// make it FINAL
	}

}
