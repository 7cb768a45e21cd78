package com.ixtenix.statemachine;

import com.ixtenix.engine.VideoRecorder;
import com.ixtenix.engine.animation.Animation2;
import com.ixtenix.funnetworks.util.FunNetworkUtils;

/**
 * Abstract class for each state.
 * 
 */
public abstract class State {

	/**
	 * Set to true, if this state is currently active.
	 */
	private boolean active = false;

	/**
	 * Subclasses that override this should call super so the active flag stays in step with the
	 * machine's current state.
	 */
	public void enter(Integer action, State oldState) {
		FunNetworkUtils.checkThread();

		active = true;
	}

	/**
	 * Sets active back to false, which is what StateMachine.exitState checks before calling exit.
	 */
	public void exit(Integer action, State newState) {
		FunNetworkUtils.checkThread();

		active = false;
	}

	/**
	 * Must never return null, because StateMachine.fireAction asserts on the result. Returning
	 * this means no transition, and neither exit nor enter is called.
	 */
	public abstract State nextState(int action);

	/**
	 * Returns true if this state can be interrupted.
	 * 
	 * @return boolean
	 */
	public abstract boolean isInterruptible();

	/**
	 * Returns the controller for this state.
	 */
	public abstract VideoRecorder getController();

	/**
	 * Returns the transition animation of this state.
	 */
	public abstract Animation2 getTransition();

	/**
	 * True while this state takes in microphone audio.
	 */
	public boolean acceptsAudio() {
		return true;
	}

	/**
	 * Called when the heard audio starts playing back.
	 */
	public void onAudioPlayback() {
	}

	/**
	 * True between enter and exit.
	 */
	public final boolean getActive() {
		return this.active;
	}

	/**
	 * Returns the state name.
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public final String toString() {
		return this.getClass().getSimpleName();
	}
}
