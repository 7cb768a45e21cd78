/*
 * Posted when cancel() is seen after the server has responded; the upload then ends with onFinish
 * instead of a result or an error.
 */
package com.ixtenix.talkingfriends.upload;

final class CancelAfterResponseRunnable implements Runnable {
    private UploadRunnable runnable;

    CancelAfterResponseRunnable(UploadRunnable uploadRunnable) {
        this.runnable = uploadRunnable;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.runnable.feedback.onFinish();
    }
}
