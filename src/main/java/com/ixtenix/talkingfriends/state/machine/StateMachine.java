/*
 * Drives a single current State. changeState first switches state if the target differs, calling
 * exit on the old state and enter on the new one, then passes the action to the current state's
 * handleAction. fireAction sends an action to the current state without switching. Every call must
 * come from the UI thread, and a flag rejects a call made while a switch is in progress.
 */
package com.ixtenix.talkingfriends.state.machine;

import android.util.Log;

import com.ixtenix.funnetworks.util.FunNetworkUtils;

import org.springframework.util.Assert;

public class StateMachine {
    private static final String TAG = StateMachine.class.getName();
    private State currentState;
    private boolean changing = false;

    public final void fireAction(int i) {
        changeState(this.currentState, i, null);
    }

    public final void fireAction(int i, Object obj) {
        changeState(this.currentState, i, obj);
    }

    public final void changeState(State state, int i) {
        changeState(state, i, null);
    }

    public final void changeState(State state, int i, Object obj) {
        FunNetworkUtils.assertUiThread();
        // Assert.state throws IllegalStateException, so calling fireAction or changeState from
        // inside exit or enter fails. handleAction runs after the flag is reset, so it may fire
        // further actions.
        Assert.state(!this.changing, "Firing action " + i + " while state is changing");
        this.changing = true;
        // Captured before the switch, so enter and handleAction both receive the state that was
        // active when the call began. For a switch from A to B, A goes to B.enter and to
        // B.handleAction; with no switch it is the current state itself.
        State previousState = this.currentState;
        if (state != this.currentState) {
            Log.v(TAG, "Changing state from " + this.currentState + " to " + state + ", action = " + i);
            if (this.currentState != null) {
                this.currentState.exit(state);
            }
            this.currentState = state;
            if (this.currentState != null) {
                this.currentState.enter(previousState);
            }
        }
        this.changing = false;
        // A null target leaves the machine with no current state, and the action is then dropped
        // without an error.
        if (this.currentState != null) {
            Log.v(TAG, "Firing action " + i);
            this.currentState.handleAction(i, obj, previousState);
        }
    }

    public final State getState() {
        return this.currentState;
    }
}
