/*
 * End callback that lowers the recorder's pending counter under the recorder's monitor, then
 * dispatches a waiting replay task if nothing is pending.
 */
package com.ixtenix.engine;

final class FrameCounterDecrement implements Runnable {

    private VideoRecorder owner;

    FrameCounterDecrement(VideoRecorder recorder) {
        
        owner = recorder;
    }

    @Override
    public final void run() {
        
        synchronized (owner) {
            owner.pendingCount = owner.pendingCount - 1;
            owner.dispatchPending();
        }
    }
}
