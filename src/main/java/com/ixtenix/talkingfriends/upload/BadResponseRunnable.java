/*
 * Posted to the uploader's Handler when the server answered with a non-2xx status. It reports an
 * error that carries the status code and reason phrase UploadRunnable stored on the uploader.
 */
package com.ixtenix.talkingfriends.upload;

final class BadResponseRunnable implements Runnable {
    private UploadRunnable runnable;

    BadResponseRunnable(UploadRunnable uploadRunnable) {
        this.runnable = uploadRunnable;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.runnable.feedback.onError(new Exception("Server returned bad response code " + this.runnable.uploader.responseCode + " after upload with message: '" + this.runnable.uploader.responseMessage + "'"));
    }
}
