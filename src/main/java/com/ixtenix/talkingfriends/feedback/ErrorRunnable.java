/*
 * HandlerFeedback posts this task to its Handler so that the delegate's onError runs on that
 * handler's thread with the stored exception.
 */
package com.ixtenix.talkingfriends.feedback;

final class ErrorRunnable implements Runnable {
    private HandlerFeedback feedback;
    private Exception error;

    ErrorRunnable(HandlerFeedback handlerFeedback, Exception exc) {
        this.feedback = handlerFeedback;
        this.error = exc;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.feedback.delegate.onError(this.error);
    }
}
