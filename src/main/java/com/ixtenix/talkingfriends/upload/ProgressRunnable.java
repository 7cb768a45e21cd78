/*
 * Runs on the uploader's Handler thread and passes one progress percentage from ProgressCallback
 * to the caller's ProgressFeedback.
 */
package com.ixtenix.talkingfriends.upload;

final class ProgressRunnable implements Runnable {
    private int progress;
    private ProgressCallback callback;

    ProgressRunnable(ProgressCallback progressCallback, int i) {
        this.callback = progressCallback;
        this.progress = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.callback.runnable.feedback.onProgress(this.progress);
    }
}
