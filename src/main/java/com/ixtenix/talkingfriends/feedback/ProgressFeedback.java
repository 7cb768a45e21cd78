/*
 * A Feedback that also receives integer progress updates; it extends the raw Feedback type, so
 * onResult takes an Object.
 */
package com.ixtenix.talkingfriends.feedback;

public interface ProgressFeedback extends Feedback {
    void onProgress(int i);
}
