/*
 * Marks the video URL step complete on the handler thread and republishes the combined progress.
 */
package com.ixtenix.tomsmessenger.sharing.sendto.upload;

final class VideoUrlDoneRunnable implements Runnable {
    private FacebookSender sender;

    VideoUrlDoneRunnable(FacebookSender sender) {
        this.sender = sender;
    }

    @Override
    public final void run() {
        sender.videoUrlProgress = 100;
        sender.publishProgress();
    }
}
