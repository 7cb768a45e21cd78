/*
 * HandlerFeedback.onStart posts this task so that the delegate's onStart runs on the Handler's
 * thread.
 */
package com.ixtenix.talkingfriends.feedback;

final class StartRunnable implements Runnable {
    private HandlerFeedback feedback;

    StartRunnable(HandlerFeedback handlerFeedback) {
        this.feedback = handlerFeedback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.feedback.delegate.onStart();
    }
}
