/*
 * Base class for a state-machine state that records whether it is active and which state came
 * before it. enter and exit set the entered flag, so subclasses that override them should call
 * super to keep isEntered and the previous state correct. From handleAction, a subclass calls
 * unknownAction to reject an action it does not handle.
 */
package com.ixtenix.talkingfriends.state.machine;

public abstract class State {
    private boolean entered = false;
    private State previousState;

    public void enter(State state) {
        this.previousState = state;
        this.entered = true;
    }

    public void exit(State state) {
        this.entered = false;
    }

    public final boolean isEntered() {
        return this.entered;
    }

    public abstract void handleAction(int i, Object obj, State state);

    protected final void unknownAction(int i, State state) {
        // The message names the previous state as well, so the transition that led here can be
        // read from the exception.
        throw new IllegalStateException("Unknown action = " + i + ", state = " + this + ", callerState = " + state + ", previous state = " + this.previousState);
    }

    @Override
    public final String toString() {
        return getClass().getSimpleName();
    }
}
