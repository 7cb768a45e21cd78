/*
 * Passes every callback to the wrapped ProgressFeedback unchanged. onResult casts its argument to
 * Void, so only null can pass without a ClassCastException.
 */
package com.ixtenix.tomsmessenger.sharing.sendto.upload;

import com.ixtenix.talkingfriends.feedback.ProgressFeedback;

final class ForwardingFeedback implements ProgressFeedback {
    private ProgressFeedback callback;

    ForwardingFeedback(ProgressFeedback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResult(Object object) {
        callback.onResult((Void) object);
    }

    @Override
    public final void onStart() {
        callback.onStart();
    }

    @Override
    public final void onProgress(int percentage) {
        callback.onProgress(percentage);
    }

    @Override
    public final void onFinish() {
        callback.onFinish();
    }

    @Override
    public final void onError(Exception e) {
        callback.onError(e);
    }
}
