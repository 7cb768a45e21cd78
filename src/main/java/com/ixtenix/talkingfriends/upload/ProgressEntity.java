/*
 * Multipart request body that counts bytes as they are written and can be aborted partway through.
 * writeTo wraps the target stream in a ProgressOutputStream, which reports start, percentages and
 * completion to the callback. After abort() is called, that stream throws AbortException on the
 * next byte.
 */
package com.ixtenix.talkingfriends.upload;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.springframework.util.Assert;

import com.ixtenix.talkingfriends.feedback.ProgressFeedback;

public final class ProgressEntity extends MultipartEntity {
    /**
     * Set by abort() from cancel(), and read for every byte by the thread that is writing.
     */
    boolean aborted;
    final ProgressFeedback callback;

    public ProgressEntity(HttpMultipartMode httpMultipartMode, String str, Charset charset, ProgressFeedback progressFeedback) {
        super(httpMultipartMode, str, charset);
        Assert.notNull(progressFeedback, "Callback must not be null");
        this.callback = progressFeedback;
    }

    @Override // org.apache.http.entity.mime.MultipartEntity, org.apache.http.entity.AbstractHttpEntity, org.apache.http.HttpEntity
    public final void writeTo(OutputStream outputStream) throws IOException {
        // Each writeTo call builds a new wrapper, so a repeated write starts the byte count at
        // zero and calls onStart again.
        super.writeTo(new ProgressOutputStream(this, outputStream));
    }

    public final void abort() {
        this.aborted = true;
    }
}
