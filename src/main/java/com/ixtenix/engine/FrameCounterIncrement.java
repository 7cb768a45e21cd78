/*
 * Start callback that raises the recorder's pending counter under the recorder's monitor. It holds
 * back replay dispatch until the matching decrement runs.
 */
package com.ixtenix.engine;

final class FrameCounterIncrement implements Runnable {

    private VideoRecorder owner;

    FrameCounterIncrement(VideoRecorder recorder) {
        
        owner = recorder;
    }

    @Override
    public final void run() {
        
        synchronized (owner) {
            owner.pendingCount = owner.pendingCount + 1;
        }
    }
}
