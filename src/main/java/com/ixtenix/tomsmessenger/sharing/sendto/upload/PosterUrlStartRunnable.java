/*
 * Resets both poster steps to zero when a poster attempt begins, so a retry restarts their share
 * of the progress.
 */
package com.ixtenix.tomsmessenger.sharing.sendto.upload;

final class PosterUrlStartRunnable implements Runnable {
    private FacebookSender sender;

    PosterUrlStartRunnable(FacebookSender sender) {
        this.sender = sender;
    }

    @Override
    public final void run() {
        sender.posterUrlProgress = 0;
        sender.posterUploadProgress = 0;
        sender.publishProgress();
    }
}
