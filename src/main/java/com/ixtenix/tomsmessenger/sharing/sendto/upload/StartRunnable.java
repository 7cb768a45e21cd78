/*
 * Sends onStart to the caller on the handler thread before any progress report is posted.
 */
package com.ixtenix.tomsmessenger.sharing.sendto.upload;

final class StartRunnable implements Runnable {
    private UploadRunnable runnable;

    StartRunnable(UploadRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        runnable.sender.callback.onStart();
    }
}
