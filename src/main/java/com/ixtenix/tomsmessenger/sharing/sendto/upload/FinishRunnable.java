/*
 * Delivers success to the caller on the handler thread. It sends onResult(null) only if no error
 * or cancel was reported first, then marks the send finished.
 */
package com.ixtenix.tomsmessenger.sharing.sendto.upload;

final class FinishRunnable implements Runnable {
    private UploadRunnable runnable;

    FinishRunnable(UploadRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        if (!runnable.sender.finished) {
            runnable.sender.callback.onResult(null);
            runnable.sender.finished = true;
        }
    }
}
