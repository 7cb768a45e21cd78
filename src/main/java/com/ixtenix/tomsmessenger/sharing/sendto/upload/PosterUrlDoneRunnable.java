/*
 * Marks the poster URL step complete on the handler thread and republishes the combined progress.
 */
package com.ixtenix.tomsmessenger.sharing.sendto.upload;

final class PosterUrlDoneRunnable implements Runnable {
    private FacebookSender sender;

    PosterUrlDoneRunnable(FacebookSender sender) {
        this.sender = sender;
    }

    @Override
    public final void run() {
        sender.posterUrlProgress = 100;
        sender.publishProgress();
    }
}
