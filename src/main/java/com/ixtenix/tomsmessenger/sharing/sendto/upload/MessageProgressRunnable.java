/*
 * Runs on the handler thread once the message URL is obtained. It marks the last step complete and
 * republishes the combined progress.
 */
package com.ixtenix.tomsmessenger.sharing.sendto.upload;

final class MessageProgressRunnable implements Runnable {
    private FacebookSender sender;

    MessageProgressRunnable(FacebookSender sender) {
        this.sender = sender;
    }

    @Override
    public final void run() {
        sender.messageUrlProgress = 100;
        sender.publishProgress();
    }
}
