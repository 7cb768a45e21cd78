/*
 * Delivers a failure to the caller on the handler thread. It reports onError only if no outcome
 * was reported before, then marks the send finished.
 */
package com.ixtenix.tomsmessenger.sharing.sendto.upload;

final class FailRunnable implements Runnable {
    private FacebookSender sender;
    private Exception exception;

    FailRunnable(FacebookSender sender, Exception exception) {
        this.sender = sender;
        this.exception = exception;
    }

    @Override
    public final void run() {
        if (!sender.finished) {
            sender.callback.onError(exception);
            sender.finished = true;
        }
    }
}
