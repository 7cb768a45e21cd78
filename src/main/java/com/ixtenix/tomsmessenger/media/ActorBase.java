package com.ixtenix.tomsmessenger.media;

import com.ixtenix.statemachine.State;

/**
* Actor state base class.
*/
public abstract class ActorBase extends State {

    /**
     * Empty by default; subclasses override it to do per-update work.
     */
    public void onUpdate() {

    }

    /**
     * Determines whether this actor is available in current state.
     */
    public abstract boolean isAvailable();
}
