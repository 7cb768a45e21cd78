/*
 * Receives the poster upload's progress and result on behalf of FacebookSender. A response body is
 * stored as posterContent, which lets UploadRunnable stop waiting. An error or an empty response
 * goes to retryPoster, which counts the attempt.
 */
package com.ixtenix.tomsmessenger.sharing.sendto.upload;

import com.ixtenix.talkingfriends.feedback.ProgressFeedback;
import com.ixtenix.tomsmessenger.videomessage.gae.GaeUploadedContent;

import java.io.File;

final class PosterUploadFeedback implements ProgressFeedback {

    private FacebookSender sender;
    private File file;

    PosterUploadFeedback(FacebookSender sender, File file) {
        this.sender = sender;
        this.file = file;
    }

    @Override
    public final void onResult(Object object) {
        String response = sender.posterUploader.getResponseBody();
        // A finished upload without a body counts as a failed attempt.
        if (response == null) {
            sender.retryPoster(file, new Exception("Server not returned anything"));
        } else {
            sender.posterContent = new GaeUploadedContent();
            sender.posterContent.setResponse(response);

            // Marks the upload complete only after posterContent is set.
            sender.posterUploadProgress = 100;
            sender.publishProgress();
        }
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onProgress(int percentage) {
        // Passes the raw upload percentage on, and publishProgress weights it at 35.
        sender.posterUploadProgress = percentage;
        sender.publishProgress();
    }

    @Override
    public final void onFinish() {
    }

    @Override
    public final void onError(Exception e) {
        sender.retryPoster(file, e);
    }
}
