/*
 * Posted after a 2xx response when no cancel was seen; it reports onResult(null), and the body is
 * available from getResponseBody.
 */
package com.ixtenix.talkingfriends.upload;

final class SuccessRunnable implements Runnable {
    private UploadRunnable runnable;

    SuccessRunnable(UploadRunnable uploadRunnable) {
        this.runnable = uploadRunnable;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.runnable.feedback.onResult(null);
    }
}
