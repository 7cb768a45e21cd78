/*
 * Uploads one file, with optional string fields, as a multipart POST on a background thread, and
 * reports back through a ProgressFeedback on the Handler's thread. Callers set the server URL and
 * the file, and optionally params, part key and MIME type, then call upload. UploadRunnable reads
 * those settings and writes the entity, response code, reason phrase and body back into this
 * object. cancel sets the flag UploadRunnable checks between steps, aborts the entity so the next
 * written byte throws, and interrupts the thread.
 */
package com.ixtenix.talkingfriends.upload;

import android.os.Handler;
import android.util.Log;

import java.util.Map;

import org.springframework.util.Assert;

import com.ixtenix.talkingfriends.feedback.ProgressFeedback;

public class FileUploader extends UploadRequest {
    static final String TAG = FileUploader.class.getName();
    /**
     * UploadRunnable checks this between steps. cancel() only ever sets it to true, so once an
     * instance is cancelled, any later upload on it reports EarlyCancelRunnable's onFinish at
     * once.
     */
    boolean cancelled;
    final Handler handler;
    /**
     * UploadRunnable assigns this once the request is built. A cancel() before then has no entity
     * to abort and relies on the flag checks alone.
     */
    ProgressEntity entity;
    private Thread thread;
    int responseCode;
    String responseMessage;
    String responseBody;
    private String charset = "UTF-8";
    private Map<String, String> params;
    private String filePartKey = "uploadedFile";
    private String fileType = "application/octet-stream";
    /**
     * Progress is passed on only at percentages divisible by this value; with 2, the caller sees
     * 2, 4, 6 and so on up to 98, and completion arrives separately.
     */
    private int progressInterval = 2;

    public FileUploader(Handler handler) {
        Assert.notNull(handler, "handler must not be null");
        this.handler = handler;
    }

    public FileUploader() {
        this(new Handler());
    }

    /**
     * Each call starts a new thread and overwrites the stored reference, so cancel() interrupts
     * only the most recent thread.
     */
    public final void upload(ProgressFeedback progressFeedback) {
        Assert.notNull(progressFeedback, "progressCallback must not be null");
        Assert.notNull(getServerUrl(), "serverUrl must not be null");
        Assert.notNull(getFile(), "file must not be null");
        UploadRunnable uploadRunnable = new UploadRunnable(this, progressFeedback);
        this.thread = new Thread(uploadRunnable, getClass().getSimpleName());
        this.thread.start();
    }

    public final void cancel() {
        // Repeated calls do nothing, so the abort, the interrupt and the log line happen once.
        if (!this.cancelled) {
            this.cancelled = true;
            if (this.entity != null) {
                this.entity.abort();
            }
            if (this.thread != null) {
                this.thread.interrupt();
            }
            Log.i(TAG, "Uploading of file " + getFile() + " to " + getServerUrl() + " canceled");
        }
    }

    public final Map<String, String> getParams() {
        return this.params;
    }

    public final void setParams(Map<String, String> map) {
        this.params = map;
    }

    public final String getFilePartKey() {
        return this.filePartKey;
    }

    public final void setFilePartKey(String str) {
        Assert.notNull(str, "filePartKey must not be null");
        this.filePartKey = str;
    }

    public final String getFileType() {
        return this.fileType;
    }

    public final void setFileType(String str) {
        Assert.notNull(str, "fileType must not be null");
        this.fileType = str;
    }

    public final String getCharset() {
        return this.charset;
    }

    public final int getProgressInterval() {
        return this.progressInterval;
    }

    public final String getResponseBody() {
        return this.responseBody;
    }
}
