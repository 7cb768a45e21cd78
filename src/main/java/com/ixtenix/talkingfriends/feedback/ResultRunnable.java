/*
 * HandlerFeedback.onResult posts this task. It keeps the result value and passes it to the
 * delegate's onResult on the Handler's thread.
 */
package com.ixtenix.talkingfriends.feedback;

final class ResultRunnable implements Runnable {
    private HandlerFeedback feedback;
    private Object result;

    ResultRunnable(HandlerFeedback handlerFeedback, Object obj) {
        this.feedback = handlerFeedback;
        this.result = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.feedback.delegate.onResult(this.result);
    }
}
