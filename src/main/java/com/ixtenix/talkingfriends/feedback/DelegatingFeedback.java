/*
 * Forwards every Feedback callback unchanged to a wrapped Feedback that the constructor requires.
 * onStart and onFinish are final, so a subclass can change only how results and errors are
 * handled, by overriding onResult or onError.
 */
package com.ixtenix.talkingfriends.feedback;

import org.springframework.util.Assert;

public class DelegatingFeedback<V> implements Feedback<V> {
    private final Feedback<V> delegate;

    public DelegatingFeedback(Feedback<V> feedback) {
        // Spring's Assert.notNull throws IllegalArgumentException on null, so every instance has a
        // delegate.
        Assert.notNull(feedback, "feedback must not be null");
        this.delegate = feedback;
    }

    @Override // com.ixtenix.talkingfriends.feedback.Feedback
    public final void onStart() {
        this.delegate.onStart();
    }

    @Override // com.ixtenix.talkingfriends.feedback.Feedback
    public final void onFinish() {
        this.delegate.onFinish();
    }

    @Override // com.ixtenix.talkingfriends.feedback.Feedback
    public void onResult(V v) {
        this.delegate.onResult(v);
    }

    @Override // com.ixtenix.talkingfriends.feedback.Feedback
    public void onError(Exception exc) {
        this.delegate.onError(exc);
    }
}
