package com.ixtenix.tomsmessenger.sharing.sendto.upload;

/**
 * Reports the end of a cancelled send as onFinish2, unless another outcome was already reported.
 */
final class CancelRunnable implements Runnable {
    private FacebookSender sender;

    CancelRunnable(FacebookSender sender) {
        this.sender = sender;
    }

    @Override
    public final void run() {
        if (!sender.finished) {
            sender.callback.onFinish2();
            sender.finished = true;
        }
    }
}
