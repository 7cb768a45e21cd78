/*
 * HandlerFeedback.onFinish posts this task so that the delegate's onFinish runs on the Handler's
 * thread.
 */
package com.ixtenix.talkingfriends.feedback;

final class FinishRunnable implements Runnable {
    private HandlerFeedback feedback;

    FinishRunnable(HandlerFeedback handlerFeedback) {
        this.feedback = handlerFeedback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.feedback.delegate.onFinish();
    }
}
