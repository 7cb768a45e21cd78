/*
 * Counting filter over the upload stream. It passes each byte on, tracks what percentage of the
 * entity's content length has been written, and reports each change in that percentage to the
 * entity's callback.
 */
package com.ixtenix.talkingfriends.upload;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class ProgressOutputStream extends FilterOutputStream {
    private ProgressEntity entity;
    private long bytesWritten = 0;
    private int lastPercent = 0;

    public ProgressOutputStream(ProgressEntity progressEntity, OutputStream outputStream) {
        super(outputStream);
        this.entity = progressEntity;
        // onStart fires when the stream is created, before any byte is written.
        this.entity.callback.onStart();
    }

    @Override // java.io.FilterOutputStream, java.io.OutputStream
    public final void write(int i) throws IOException {
        // When aborted, the callback gets onFinish, and the AbortException propagates out of
        // writeTo; UploadRunnable has a catch for it.
        if (this.entity.aborted) {
            this.entity.callback.onFinish();
            throw new AbortException();
        }
        try {
            super.write(i);
            this.bytesWritten++;
            // report progress in whole percent, only when it changes
            int percent = (int) ((100.0d * this.bytesWritten) / this.entity.getContentLength());
            // With a content length of 400, bytes 1 to 3 give 0 %, the 4th gives 1 %, and the
            // 400th gives 100 %, which calls onResult instead of onProgress.
            if (this.lastPercent != percent) {
                if (percent >= 100) {
                    this.entity.callback.onResult(null);
                } else {
                    this.entity.callback.onProgress(percent);
                }
                this.lastPercent = percent;
            }
        } catch (IOException e) {
            // The failure is reported to the callback and rethrown, so the HTTP client still sees
            // it.
            this.entity.callback.onError(e);
            throw e;
        }
    }
}
