package com.ixtenix.statemachine;

import android.util.Log;

import com.ixtenix.funnetworks.util.FunNetworkUtils;

import org.springframework.util.Assert;

/**
 * The state machine. Encapsulates a current state and executes transitions
 * upon triggered action.
 * 
 */
public class StateMachine {

	/**
	 * Singleton instance.
	 */
	private static StateMachine me;

	/**
	 * Current state.
	 */
	private State currentState;

	/**
	 * All state machine actions will be ignored when this flag is true.
	 */
	private boolean blocked = false;

	/**
	 * Logging tag.
	 */
	private static final String TAG = StateMachine.class.getName();

	/**
	 * Returns the singleton instance.
	 * 
	 * @return The singleton instance.
	 */
	public static StateMachine getInstance() {
		// Lazily created without synchronization, so the first call should come from the thread
		// that FunNetworkUtils.checkThread guards.
		if (me == null) {
			me = new StateMachine();
		}

		return me;
	}

	/**
	 * Initialize.
	 */
	public static void init() {
		FunNetworkUtils.checkThread();

	}

	/**
	 * Reset the state machine (call enter on the current state).
	 */
	public final void reset() {
		// -2 is passed both to enter and as an action. A current state must already be set, or
		// this throws. enter runs even though exit was not called first.
		currentState.enter(-2, null);
		// The state may move on immediately in response to -2.
		fireAction(-2);
	}

	/**
	 * Call exit on the current state.
	 */
	public final void exitState() {
		FunNetworkUtils.checkThread();

		// Skips states that never entered or already exited, so exit runs at most once per enter.
		// It is passed null for both the action and the new state.
		if (this.currentState != null && this.currentState.getActive()) {
			this.currentState.exit(null, null);
		}
	}

	/**
	 * Fires an action and changes to the state the current state leads to.
	 * 
	 * @param action
	 *            The action id.
	 */
	public final void fireAction(int action) {
		FunNetworkUtils.checkThread();

		Log.v(TAG, "Action " + action + " fired - blocked=" + blocked);

		// Blocked actions are dropped, not queued, so they are lost after unblock.
		if (blocked) {
			return;
		}

		// Throws if no current state has been set yet.
		State newState = currentState.nextState(action);
		Assert.notNull(newState);
		// A transition to the same state is a no-op, so the state does not re-enter.
		if (newState != currentState) {
			this.changeState(action, newState);
		}
	}

	/**
	 * Sets the current state.
	 * 
	 * @param newState
	 *            The new state.
	 */
	public final void setCurrentState(State newState) {
		// A null action marks a direct set rather than an action-driven transition. This works
		// even when no state is current yet.
		this.changeState(null, newState);
	}

	/**
	 * Changes the current state and performs the actual state change. Calls
	 * exit on the old state and enter on the new state.
	 * 
	 * @param action
	 *            Action which triggered this state transition.
	 * @param newState
	 *            The new state.
	 */
	private void changeState(Integer action, State newState) {
		FunNetworkUtils.checkThread();

		Log.v(TAG, "Changing state from " + currentState + " to " + newState + ", action = " + action);
		// exit old state
		if (currentState != null) {
			// The old state's exit sees the new state before currentState changes, so
			// getCurrentState still returns the old state during exit.
			currentState.exit(action, newState);
		}

		// enter next state
		State oldState = currentState;
		// Assigned before enter, so any action fired from inside enter is routed from the new
		// state.
		currentState = newState;
		// newState must not be null, or this throws after the old state has already exited.
		newState.enter(action, oldState);
	}

	/**
	 * This will block the state machine from executing new actions.
	 */
	public final void block() {
		FunNetworkUtils.checkThread();

		Log.v(TAG, "Blocked");
		// Only fireAction honours this flag. setCurrentState still changes state while blocked.
		blocked = true;
	}

	/**
	 * This will unblock the state machine.
	 */
	public final void unblock() {
		FunNetworkUtils.checkThread();

		Log.v(TAG, "Unblocked");
		blocked = false;
	}

	/**
	 * Returns the current state.
	 * 
	 * @return The current state.
	 */
	public final State getCurrentState() {
		return currentState;
	}
}
