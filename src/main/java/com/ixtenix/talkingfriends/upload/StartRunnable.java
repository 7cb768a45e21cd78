/*
 * Posted once the upload thread begins real work, so the caller's onStart runs on the Handler's
 * thread.
 */
package com.ixtenix.talkingfriends.upload;

final class StartRunnable implements Runnable {
    private UploadRunnable runnable;

    StartRunnable(UploadRunnable uploadRunnable) {
        this.runnable = uploadRunnable;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.runnable.feedback.onStart();
    }
}
