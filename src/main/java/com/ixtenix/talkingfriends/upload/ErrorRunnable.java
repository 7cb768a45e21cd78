/*
 * Posted when the upload throws; the exception goes to the caller's onError on the Handler's
 * thread.
 */
package com.ixtenix.talkingfriends.upload;

final class ErrorRunnable implements Runnable {
    private UploadRunnable runnable;
    private Exception error;

    ErrorRunnable(UploadRunnable uploadRunnable, Exception exc) {
        this.runnable = uploadRunnable;
        this.error = exc;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.runnable.feedback.onError(this.error);
    }
}
