/*
 * Internal progress sink given to ProgressEntity. It drops start, result, finish and error events,
 * because UploadRunnable reports those itself. It posts a subset of the progress values to the
 * caller's feedback on the uploader's Handler.
 */
package com.ixtenix.talkingfriends.upload;

import com.ixtenix.talkingfriends.feedback.ProgressFeedback;

final class ProgressCallback implements ProgressFeedback {
    final UploadRunnable runnable;

    ProgressCallback(UploadRunnable uploadRunnable) {
        this.runnable = uploadRunnable;
    }

    @Override // com.ixtenix.talkingfriends.feedback.Feedback
    public final void onResult(Object obj) {
    }

    @Override // com.ixtenix.talkingfriends.feedback.Feedback
    public final void onStart() {
    }

    @Override // com.ixtenix.talkingfriends.feedback.ProgressFeedback
    public final void onProgress(int i) {
        // forward only every progressInterval percent
        if (i % this.runnable.uploader.getProgressInterval() == 0) {
            // With the interval at 2, percent 37 is dropped and 38 is posted as a
            // ProgressRunnable.
            this.runnable.uploader.handler.post(new ProgressRunnable(this, i));
        }
    }

    @Override // com.ixtenix.talkingfriends.feedback.Feedback
    public final void onFinish() {
    }

    @Override // com.ixtenix.talkingfriends.feedback.Feedback
    public final void onError(Exception exc) {
    }
}
