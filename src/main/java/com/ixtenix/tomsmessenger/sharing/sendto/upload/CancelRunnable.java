package com.ixtenix.tomsmessenger.sharing.sendto.upload;

/**
 * Reports the end of a cancelled send as onFinish, unless another outcome was already reported.
 */
final class CancelRunnable implements Runnable {
    private FacebookSender sender;

    CancelRunnable(FacebookSender sender) {
        this.sender = sender;
    }

    @Override
    public final void run() {
        if (!sender.finished) {
            sender.callback.onFinish();
            sender.finished = true;
        }
    }
}
