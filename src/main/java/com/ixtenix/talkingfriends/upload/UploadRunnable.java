/*
 * Body of the upload thread. It builds a multipart POST from the FileUploader's settings, sends it
 * with a new DefaultHttpClient, stores the status and body on the uploader, and posts exactly one
 * outcome to the Handler. Cancellation is checked before starting, before sending, after the
 * response and at the end, and a different Runnable reports onFinish depending on where it is
 * seen. Exceptions end in onError, a non-2xx status in BadResponseRunnable, and success in
 * onResult(null).
 */
package com.ixtenix.talkingfriends.upload;

import android.util.Log;

import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import com.ixtenix.talkingfriends.feedback.ProgressFeedback;

final class UploadRunnable implements Runnable {
    final FileUploader uploader;
    final ProgressFeedback feedback;

    UploadRunnable(FileUploader fileUploader, ProgressFeedback progressFeedback) {
        this.uploader = fileUploader;
        this.feedback = progressFeedback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Checked before onStart is posted, so a cancel that comes first produces onFinish without
        // any onStart.
        if (this.uploader.cancelled) {
            this.uploader.handler.post(new EarlyCancelRunnable(this));
            return;
        }
        this.uploader.handler.post(new StartRunnable(this));
        try {
            // A random hex boundary of up to 16 digits, taken from the bit pattern of a random
            // double. The same string goes into the header and the entity so that the parts can be
            // split.
            String boundary = Long.toHexString(Double.doubleToLongBits(Math.random()));
            Charset charset = Charset.forName(this.uploader.getCharset());
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(this.uploader.getServerUrl());
            // Set by hand because this boundary must match the one given to ProgressEntity.
            httpPost.addHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
            ProgressCallback progressCallback = new ProgressCallback(this);
            // Stored on the uploader before sending so that cancel() can abort it while bytes are
            // being written.
            this.uploader.entity = new ProgressEntity(HttpMultipartMode.STRICT, boundary, charset, progressCallback);
            // Params are optional; with null, only the file part is sent.
            if (this.uploader.getParams() != null) {
                for (Map.Entry<String, String> entry : this.uploader.getParams().entrySet()) {
                    this.uploader.entity.addPart(entry.getKey(), new StringBody(entry.getValue(), charset));
                }
            }
            // The part's MIME type comes from getFileType, which defaults to
            // application/octet-stream.
            FileBody fileBody = new FileBody(this.uploader.getFile(), this.uploader.getFileType());
            this.uploader.entity.addPart(this.uploader.getFilePartKey(), fileBody);
            httpPost.setEntity(this.uploader.entity);
            // This is the last flag check before the network call; after it, only the entity's
            // abort flag can stop the write.
            if (this.uploader.cancelled) {
                this.uploader.handler.post(new CancelAfterUploadRunnable(this));
                return;
            }
            HttpResponse response = httpClient.execute(httpPost);
            StatusLine statusLine = response.getStatusLine();
            // Stored before the cancel check so that BadResponseRunnable can read them later on
            // the Handler's thread.
            this.uploader.responseCode = statusLine.getStatusCode();
            this.uploader.responseMessage = statusLine.getReasonPhrase();
            if (this.uploader.cancelled) {
                this.uploader.handler.post(new CancelAfterResponseRunnable(this));
                return;
            } else if (this.uploader.responseCode < 200 || this.uploader.responseCode >= 300) {
                this.uploader.handler.post(new BadResponseRunnable(this));
                return;
            } else {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    // A response without an entity leaves responseBody at whatever value it
                    // already held.
                    this.uploader.responseBody = EntityUtils.toString(entity);
                }
            }
        } catch (AbortException e) {
            // upload was aborted by cancel(); reported by the cancelled check below
        } catch (Exception e) {
            // Any other failure is logged and reported through ErrorRunnable, and the return skips
            // the final success or cancel post below.
            Log.e(FileUploader.TAG, "Cannot upload file " + this.uploader.getFile() + " to " + this.uploader.getServerUrl(), e);
            this.uploader.handler.post(new ErrorRunnable(this, e));
            return;
        }
        // Reached after a 2xx response or an AbortException. In the abort case this is true,
        // because cancel() sets the flag before it aborts the entity.
        if (this.uploader.cancelled) {
            this.uploader.handler.post(new CancelAfterSuccessRunnable(this));
        } else {
            this.uploader.handler.post(new SuccessRunnable(this));
        }
    }
}
