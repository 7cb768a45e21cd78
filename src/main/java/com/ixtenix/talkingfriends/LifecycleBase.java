/*
 * Base screen lifecycle: start and stop hooks do nothing, back handling returns true, and
 * subclasses must report isRunning.
 */
package com.ixtenix.talkingfriends;

public abstract class LifecycleBase {
    protected boolean active = false;

    public void onStart() {
    }

    public void onStop() {
    }

    public boolean handleBack() {
        return true;
    }

    public abstract boolean isRunning();
}
