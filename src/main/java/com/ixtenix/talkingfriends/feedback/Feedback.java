/*
 * Callback contract for an operation that reports when it starts, its result, an error, and when
 * it finishes.
 */
package com.ixtenix.talkingfriends.feedback;

public interface Feedback<V> {
    void onError(Exception exc);

    void onFinish();

    void onResult(V v);

    void onStart();
}
