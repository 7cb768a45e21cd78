/*
 * Base thread that holds a poll count, a starting interval in milliseconds and a cancel flag,
 * which subclasses read and change in run.
 */
package com.ixtenix.talkingfriends.vca;

class BasePollingThread extends Thread {

    protected int pollCount = 10;
    protected int pollIntervalMs = 1000;
    protected boolean cancelled = false;

    public BasePollingThread() {
        super("PollingForNewsletterSubscription");
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    public final void cancel() {
        cancelled = true;
    }
}
