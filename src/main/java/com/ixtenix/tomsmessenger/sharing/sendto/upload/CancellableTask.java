/*
 * Holds a one-way cancelled flag for a task: cancel sets it and isCancelled reads it.
 */
package com.ixtenix.tomsmessenger.sharing.sendto.upload;

public abstract class CancellableTask {

    private boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

}
