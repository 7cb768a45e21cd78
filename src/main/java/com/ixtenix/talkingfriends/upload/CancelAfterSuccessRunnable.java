/*
 * Posted when the upload completed without error but cancel() had been called; it ends with
 * onFinish and reports no result.
 */
package com.ixtenix.talkingfriends.upload;

final class CancelAfterSuccessRunnable implements Runnable {
    private UploadRunnable runnable;

    CancelAfterSuccessRunnable(UploadRunnable uploadRunnable) {
        this.runnable = uploadRunnable;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.runnable.feedback.onFinish();
    }
}
