/*
 * Resets both video steps to zero when a video attempt begins, so a retry restarts their share of
 * the progress.
 */
package com.ixtenix.tomsmessenger.sharing.sendto.upload;

final class VideoUrlStartRunnable implements Runnable {
    private FacebookSender sender;

    VideoUrlStartRunnable(FacebookSender sender) {
        this.sender = sender;
    }

    @Override
    public final void run() {
        sender.videoUrlProgress = 0;
        sender.videoUploadProgress = 0;
        sender.publishProgress();
    }
}
