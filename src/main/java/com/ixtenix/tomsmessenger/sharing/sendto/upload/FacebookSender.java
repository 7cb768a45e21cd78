/*
 * Uploads a video and a poster, then registers both to get a message URL, and reports progress and
 * a single outcome to a ProgressFeedback. start runs UploadRunnable on a new thread. Upload
 * results arrive through the feedback classes, and every callback to the caller is posted to a
 * Handler created in start. The package-private fields are shared state that these helper classes
 * read and write. The finished flag makes sure that only the first of result, error or cancel
 * reaches the caller. Each step gets at most three attempts before fail is called.
 */
package com.ixtenix.tomsmessenger.sharing.sendto.upload;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ixtenix.talkingfriends.feedback.ProgressFeedback;
import com.ixtenix.talkingfriends.upload.FileUploader;
import com.ixtenix.tomsmessenger.videomessage.gae.GaeMessageUrl;
import com.ixtenix.tomsmessenger.videomessage.gae.GaeServiceClient;
import com.ixtenix.tomsmessenger.videomessage.gae.GaeUploadUrl;
import com.ixtenix.tomsmessenger.videomessage.gae.GaeUploadedContent;

import java.io.File;
import java.util.Map;

public class FacebookSender extends CancellableTask {

    private static final String TAG = FacebookSender.class.getName();

    private final Context context;

    /**
     * Per-step progress values from 0 to 100. The helper runnables and the feedback classes set
     * them, and publishProgress combines them.
     */
    int videoUrlProgress;
    int videoUploadProgress;
    int posterUrlProgress;
    int posterUploadProgress;
    int messageUrlProgress;

    ProgressFeedback callback;

    private GaeMessageUrl messageUrl;
    private GaeUploadUrl videoUploadUrl;
    GaeUploadedContent videoContent;
    private GaeUploadUrl posterUploadUrl;
    GaeUploadedContent posterContent;
    /**
     * Set by the first outcome delivered to the caller. Later result, error, cancel or progress
     * reports are then dropped.
     */
    boolean finished = false;

    /**
     * Created in start. It is bound to the looper of the thread that calls start, so caller
     * callbacks run on that thread.
     */
    Handler handler;

    FileUploader videoUploader;
    FileUploader posterUploader;
    /**
     * The last value sent to onProgress, used to skip repeated values.
     */
    int lastProgress = 0;

    /**
     * Failure counters for each step. A third failure of the same step calls fail.
     */
    private int videoAttempts = 0;
    private int posterAttempts = 0;
    private int messageAttempts = 0;

    public FacebookSender(Context context) {
        this.context = context;
    }

    // Weighted sum of the five steps; 100 once every step is complete
    final void publishProgress() {
        // Once an outcome has been reported, no further progress is sent.
        if (finished) return;

        int progress = 100;

        if (videoUrlProgress != 100 ||
                posterUrlProgress != 100 ||
                videoUploadProgress != 100 ||
                posterUploadProgress != 100 ||
                messageUrlProgress != 100) {
            // Weights are 10, 10, 35, 35 and 10, and each term is truncated on its own. Both URL
            // steps done with the video half uploaded gives 10 + 10 + (int) 17.5 = 37.
            progress = (int) (videoUrlProgress / 100.0 * 10) +
                    (int) (posterUrlProgress / 100.0 * 10) +
                    (int) (videoUploadProgress / 100.0 * 35) +
                    (int) (posterUploadProgress / 100.0 * 35) +
                    (int) (messageUrlProgress / 100.0 * 10);
        }


        // onProgress fires only when the combined value changes, so many small upload ticks can
        // map to one report.
        if (lastProgress != progress) {
            callback.onProgress(progress);
            lastProgress = progress;
        }
    }

    final boolean abortIfCancelled() {
        if (isCancelled()) {
            // Posts the cancel report, which becomes onFinish unless an outcome is already out,
            // and tells the caller to stop.
            handler.post(new CancelRunnable(this));
            return true;
        }
        return false;
    }

    final void fail(Exception callerException) {
        // The error runnable is posted before cancel posts its cancel runnable. It therefore runs
        // first and sets finished, so the caller sees onError and not onFinish.
        handler.post(new FailRunnable(this, callerException));
        cancel();
    }

    public final void start(File videoFile, File posterFile, ProgressFeedback callback) {
        // Wraps the caller's callback so the helper classes can call onResult with a plain Object.
        this.callback = new ForwardingFeedback(callback);
        // Must be called on a thread with a Looper, because the Handler binds to the current
        // thread.
        handler = new Handler();
        Runnable runnable = new UploadRunnable(this, videoFile, posterFile);
        new Thread(runnable, getClass().getSimpleName()).start();
    }

    final void uploadVideo(File videoFile) {

		if (abortIfCancelled()) return;
		handler.post(new VideoUrlStartRunnable(this));

        try {
            // A failure here is retried on another thread and this call returns. The poster step
            // then starts while the retry runs.
            videoUploadUrl = GaeServiceClient.createUploadUrl(context, "mp4");
        } catch (Exception e) {
            retryVideo(videoFile, e);
            return;
        }
        if (videoUploadUrl == null) {
            // A null URL is not retried: the exception reaches the caller of uploadVideo.
            throw new NullPointerException("Server returned null video upload URL");
        }

		handler.post(new VideoUrlDoneRunnable(this));

		if (abortIfCancelled()) return;
		String videoUploadUrlString = videoUploadUrl.getUploadUrl();
		String videoFilePartKey = videoUploadUrl.getFileParameterName();
		Map<String, String> params1 = videoUploadUrl.createMappedAdditionalParameters();

		// Upload progress and the final response body come back through this feedback, which fills
		// videoContent or retries.
		final ProgressFeedback callback1 = new VideoUploadFeedback(this, videoFile);

		videoUploader = new FileUploader(handler);
		videoUploader.setFile(videoFile);
		videoUploader.setFilePartKey(videoFilePartKey);
		videoUploader.setFileType("video/mp4");
		videoUploader.setParams(params1);
		videoUploader.setServerUrl(videoUploadUrlString);
		videoUploader.upload(callback1);
    }

    final void retryVideo(File videoFile, Exception e) {
        // Attempts 1 and 2 retry, and attempt 3 fails the whole send.
        videoAttempts++;

        Log.w(TAG, "Cannot upload video file, try " + videoAttempts + "/2", e);

        if (videoAttempts > 2) {
            fail(e);
        } else {
            // The retry runs on a worker thread: it is also called on the handler thread.
            retryOnWorker(videoFile, true);
        }
    }

    private void retryOnWorker(final File file, final boolean video) {
        // The retry runs on its own thread, and any exception it throws ends the send through
        // fail.
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (video) uploadVideo(file); else uploadPoster(file);
                } catch (Exception e) {
                    fail(e);
                }
            }
        }, getClass().getSimpleName()).start();
    }

    final void uploadPoster(File posterFile) {
        if (abortIfCancelled()) return;
        handler.post(new PosterUrlStartRunnable(this));

        try {
            // Same flow as uploadVideo, but for the "jpg" poster using poster fields and counters.
            posterUploadUrl = GaeServiceClient.createUploadUrl(context, "jpg");
        } catch (Exception e) {
            retryPoster(posterFile, e);
            return;
        }
        if (posterUploadUrl == null) {
            throw new NullPointerException("Server returned null poster upload URL");
        }
        handler.post(new PosterUrlDoneRunnable(this));

        if (abortIfCancelled()) return;
        String posterUploadUrlString = posterUploadUrl.getUploadUrl();
        String posterFilePartKey = posterUploadUrl.getFileParameterName();
        Map<String, String> params2 = posterUploadUrl.createMappedAdditionalParameters();

        final ProgressFeedback callback2 = new PosterUploadFeedback(this, posterFile);

        posterUploader = new FileUploader(handler);
        posterUploader.setFile(posterFile);
        posterUploader.setFilePartKey(posterFilePartKey);
        posterUploader.setFileType("image/jpg");
        posterUploader.setServerUrl(posterUploadUrlString);
        posterUploader.setParams(params2);
        posterUploader.upload(callback2);
    }

    final void retryPoster(File posterFile, Exception e) {
        posterAttempts++;

        Log.w(TAG, "Cannot upload poster file, try " + posterAttempts
                + "/2", e);

        if (posterAttempts > 2) {
            fail(e);
        } else {
            // The retry runs on a worker thread: it is also called on the handler thread.
            retryOnWorker(posterFile, false);
        }
    }

    /**
     * Needs videoContent and posterContent to be set, which UploadRunnable waits for before
     * calling this.
     */
    final void requestMessageUrl() {
        if (abortIfCancelled()) return;

        try {
            messageUrl = GaeServiceClient.registerMessage(context, videoUploadUrl, videoContent, posterUploadUrl, posterContent);
        } catch (Exception e) {
            retryMessageUrl(e);
            return;
        }

        if (messageUrl == null) {
            // A null URL counts as a failed attempt, just like an exception.
            retryMessageUrl(new Exception("Server returned null messageUrl"));
            return;
        }

        handler.post(new MessageProgressRunnable(this));
    }

    private void retryMessageUrl(Exception e) {
        messageAttempts++;

        Log.w(TAG, "Cannot get messageUrl, try " + messageAttempts + "/2", e);

        if (messageAttempts > 2) {
            fail(e);
        } else {
            // Retries on the current thread, with no delay between attempts.
            requestMessageUrl();
        }
    }

    @Override
    public final void cancel() {
        // A second cancel is ignored, so the cancel report is posted at most once.
        if (isCancelled()) return;

        super.cancel();

        // Posts the cancel report now that the flag is set.
        abortIfCancelled();

        if (videoUploader != null) {
            // Uploaders that were never created are skipped.
            videoUploader.cancel();
        }

        if (posterUploader != null) {
            posterUploader.cancel();
        }
    }

    public final String getMessageUrl() {
        // Returns null until registration succeeds.
        return (messageUrl == null) ? null : messageUrl.getMessageUrl();
    }
}
