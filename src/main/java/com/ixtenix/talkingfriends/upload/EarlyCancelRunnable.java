/*
 * Posted when the upload thread starts already cancelled; only onFinish is reported, with no
 * onStart before it.
 */
package com.ixtenix.talkingfriends.upload;

final class EarlyCancelRunnable implements Runnable {
    private UploadRunnable runnable;

    EarlyCancelRunnable(UploadRunnable uploadRunnable) {
        this.runnable = uploadRunnable;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.runnable.feedback.onFinish();
    }
}
