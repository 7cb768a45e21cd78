/*
 * Posted when cancel() comes after the request was built but before it was sent; the upload ends
 * with onFinish only.
 */
package com.ixtenix.talkingfriends.upload;

final class CancelAfterUploadRunnable implements Runnable {
    private UploadRunnable runnable;

    CancelAfterUploadRunnable(UploadRunnable uploadRunnable) {
        this.runnable = uploadRunnable;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.runnable.feedback.onFinish();
    }
}
