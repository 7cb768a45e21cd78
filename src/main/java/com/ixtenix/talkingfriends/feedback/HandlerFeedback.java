/*
 * Moves each Feedback callback onto the thread of an Android Handler. Every method wraps its call
 * in a small Runnable and posts it, and that Runnable later calls the same method on the delegate.
 * Each call returns at once, and the delegate receives the calls in posting order on the handler's
 * thread.
 */
package com.ixtenix.talkingfriends.feedback;

import android.os.Handler;

import org.springframework.util.Assert;

public final class HandlerFeedback<V> implements Feedback<V> {
    private final Handler handler;
    /**
     * Package-private so that the posted Runnables can reach the delegate directly.
     */
    final Feedback<V> delegate;

    public HandlerFeedback(Feedback<V> feedback) {
        // new Handler() binds to the calling thread's Looper, so build this on the thread that
        // should receive the callbacks. On a thread without a Looper the Handler constructor
        // throws.
        this(feedback, new Handler());
    }

    private HandlerFeedback(Feedback<V> feedback, Handler handler) {
        Assert.notNull(feedback, "feedback must not be null");
        Assert.notNull(handler, "handler must not be null");
        this.delegate = feedback;
        this.handler = handler;
    }

    @Override // com.ixtenix.talkingfriends.feedback.Feedback
    public final void onStart() {
        this.handler.post(new StartRunnable(this));
    }

    @Override // com.ixtenix.talkingfriends.feedback.Feedback
    public final void onFinish() {
        this.handler.post(new FinishRunnable(this));
    }

    @Override // com.ixtenix.talkingfriends.feedback.Feedback
    public final void onResult(V v) {
        this.handler.post(new ResultRunnable(this, v));
    }

    @Override // com.ixtenix.talkingfriends.feedback.Feedback
    public final void onError(Exception exc) {
        this.handler.post(new ErrorRunnable(this, exc));
    }
}
