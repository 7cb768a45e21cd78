/*
 * Downloads an add-on archive in numbered parts, unpacks it and drives the UI through dialogs and
 * one status-bar notification. startDownload looks for the first part whose marker file is
 * missing. beginDownload then shows a spinner and starts a ResolveThread, which calls
 * prepareRequest to find the asset server, choose an image height and open a GET that may use a
 * Range header. ResolveHandler answers with showDownloadDialog or showErrorDialog, and
 * fetchArchive, which expects to run on downloadThread, streams the body, extracts it and writes
 * the markers, reporting to downloadHandler. Worker threads compare resolveThread and
 * downloadThread with themselves to notice they were cancelled or replaced.
 */
package com.ixtenix.talkingfriends.addondownload;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.ixtenix.funnetworks.NetworkUrls;
import com.ixtenix.funnetworks.util.AppLog;
import com.ixtenix.funnetworks.util.JsonUtils;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.storage.StorageState;
import com.ixtenix.tomsmessengerfree.R;
import com.ixtenix.ui.SystemUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public abstract class AbstractAddOnDownloader {
    private static String logTag = AbstractAddOnDownloader.class.getName();
    // user-specified variables
    private String title;
    private String addOnId;
    private File baseDir;
    private String assetsUrl;
    private String configUrl;
    protected Activity activity;
    private int iconRes;
    private int notificationId;
    /**
     * Set from baseDir in startDownload; it holds the part markers, the archive and the extracted
     * files.
     */
    private File downloadDir;
    /**
     * One marker per part; a part counts as installed once its marker file exists.
     */
    private File[] partFiles;
    private int partCount;
    /**
     * Volatile so a running worker sees the field change when another thread reassigns it.
     */
    protected volatile Thread downloadThread;
    /**
     * ResolveHandler sets this to null on cancel; prepareRequest compares it with its own thread.
     */
    protected volatile Thread resolveThread;
    private NotificationManager notificationManager;
    private Notification notification;
    private Handler resolveHandler;
    private Handler downloadHandler;
    private AlertDialog dialog;
    /**
     * Upper bound of the notification bar, in the same unit as the values given to
     * updateProgressNotification.
     */
    private int maxProgress;
    /**
     * Built by prepareRequest, reused for the ranged retry in fetchArchive and aborted by the
     * decline listeners.
     */
    protected HttpUriRequest request;
    private HttpClient httpClient;
    /**
     * Opened on the resolve thread, but its body is read only later in fetchArchive.
     */
    private HttpResponse response;
    /**
     * Package-visible so ResolveHandler can count bytes already on disk in its space check.
     */
    File archiveFile;
    /**
     * The resolve spinner first, then replaced by the horizontal download dialog.
     */
    protected ProgressDialog progressDialog;
    /**
     * Blocks a second startDownload; cleared by finish or when no part is left to fetch.
     */
    private boolean running;
    private boolean done;
    protected long startedAt;

    /**
     * Only stores the arguments; no file, network or UI work happens before startDownload.
     */
    public AbstractAddOnDownloader(int partCount, String title, String addOnId,
                                   File baseDir, String assetsUrl, String configUrl, Activity activity,
                                   int iconRes, int notificationId) {
        this.running = false;
        this.done = false;
        this.title = title;
        this.addOnId = addOnId;
        this.baseDir = baseDir;
        this.assetsUrl = assetsUrl;
        this.configUrl = configUrl;
        this.activity = activity;
        this.iconRes = iconRes;
        this.notificationId = notificationId;

        this.partCount = partCount;
    }

    /**
     * Ignored while running. If storage is not mounted, the close-only error dialog is shown for
     * part 1 and running stays true until that dialog calls finish.
     */
    public final void startDownload() {
        if (!running) {
            running = true;

            downloadDir = baseDir;
            partFiles = new File[partCount];

            for (int i = 0; i < partCount; i++) {
                // With partCount 3 the markers are ".sd", ".sd-2" and ".sd-3" inside baseDir.
                partFiles[i] = new File(downloadDir, ".sd"
                        + ((i + 1 > 1) ? "-" + (i + 1) : ""));
            }

            // The same file serves every part; prepareRequest resumes it with a Range header when
            // it exists.
            archiveFile = new File(downloadDir, addOnId + ".tar.lzma");

            if (!StorageState.isMounted()) {
                showErrorDialog(activity.getString(R.string.sd_card_missing),
                        false, 1);
            } else {
                beginDownload();
            }
        }
    }

    private void beginDownload() {
        int downloadPart = 0;

        for (int part = 0; part < partCount; part++) {
            if (!partFiles[part].exists()) {
                // 1-based part number; e.g. ".sd" present and ".sd-2" missing gives 2, which
                // selects the "-2" archive URL and the update wording in error dialogs.
                downloadPart = part + 1;
                break;
            }
        }

        if (downloadPart > 0) {
            // Keeps the status bar visible during the download; onComplete clears the flag again.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            if (!SystemUtils.isNetworkAvailable(activity)) {
                showErrorDialog(activity.getString(R.string.download_error1),
                        false, downloadPart);
            } else {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setOnKeyListener(new SearchKeyListener());
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(activity.getString(R.string.loading));
                // The button cancels the dialog, which delivers the DL_CON_CANCEL message set
                // below to resolveHandler.
                progressDialog.setButton(activity.getString(R.string.cancel),
                        new ResolveCancelListener(this));

                // The handler binds to the calling thread's looper, so the resolve thread's
                // messages are handled there.
                resolveHandler = new ResolveHandler(this, downloadPart);
                resolveThread = new ResolveThread(this, downloadPart);

                progressDialog.setCancelMessage(resolveHandler
                        .obtainMessage(ResolveHandler.DL_CON_CANCEL));
                try {
                    progressDialog.show();
                    resolveThread.start();
                } catch (Exception e) {
                }
            }

        } else {
            // Every marker exists: marks done and allows a later start.
            done = true;
            running = false;
        }
    }

    /**
     * Runs on the resolve thread and posts at most one outcome message to resolveHandler; when
     * resolveThread no longer equals parent, it aborts the request instead of reporting an error
     * or a size.
     */
    protected final void prepareRequest(Thread parent, final int downloadPart) {
        // Keeps the constructor's assetsUrl if both config requests fail or the reply lacks
        // assetsURLPrefix.
        String assets_server = assetsUrl;
        try {
            String configUrl = NetworkUrls.buildSecondaryUrl(false, this.activity);
            JSONObject config;
            // Asks the URL built with false first and, on any exception, the one built with true;
            // a second failure reaches the outer catch.
            try {
                config = JsonUtils.postJson(configUrl, null,
                        this.configUrl);
            } catch (Exception e) {
                config = JsonUtils.postJson(
                        NetworkUrls.buildSecondaryUrl(true, this.activity), null,
                        this.configUrl);
            }
            assets_server = config.getString("assetsURLPrefix");
        } catch (Exception e) {
            Log.e(logTag, null, e);
            e.printStackTrace();
        }

        final String dataUrl = assets_server + addOnId + "/" + addOnId
                + ".json";
        // The %d is filled with the height; e.g. prefix P, id "a", height 480 and part 2 give P +
        // "a/a480-2.tar.lzma", while part 1 gives P + "a/a480.tar.lzma".
        final String archiveUrl = assets_server
                + addOnId
                + "/" + addOnId + "%d" + ((downloadPart > 1) ? "-" + downloadPart : "")
                + ".tar.lzma";
        int mheight;
        int mwidth;
        int theight = -1;
        // Heights used when the add-on's JSON cannot be fetched.
        int[] available = new int[]{480, 800, 854};
        Display display = activity.getWindowManager().getDefaultDisplay();
        mheight = display.getHeight();
        mwidth = display.getWidth();
        // swaps vars so that mheight holds the shorter side
        if (mwidth <= mheight) {
            theight = mwidth;
            mwidth = mheight;
            mheight = theight;
            theight = -1;
        }

        // A readable bundled animation fixes the height; only a -1 result makes the code fetch the
        // add-on JSON's "heights" list and match it against both screen sides.
        theight = readAnimationHeight(true);
        if (theight == -1) {
            try {
                available = JsonUtils.getIntArray(
                        JsonUtils.postJson(dataUrl, null, configUrl), "heights");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            theight = SystemUtils.nearestValue(mheight, mwidth, available);
        }

        BasicHttpParams params = new BasicHttpParams();
        // Connect and read timeouts of 10 seconds each.
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        httpClient = new DefaultHttpClient(params);
        request = new HttpGet(String.format(Locale.US, archiveUrl,
                theight));
        // Resumes from the stored length; e.g. 300000 bytes on disk send "bytes=300000-".
        if (archiveFile.exists())
            request.addHeader("Range", "bytes=" + archiveFile.length() + "-");
        try {

            response = httpClient.execute(request);
            // The code treats 416 as an already complete archive and reports size 0, which makes
            // ResolveHandler open the download dialog with the first argument true.
            if (response.getStatusLine().getStatusCode() == 416) {
                resolveHandler.sendMessage(resolveHandler.obtainMessage(ResolveHandler.DL_CONN_SUCCESS,
                        Integer.valueOf(0)));
                return;
            } else if (response.getStatusLine().getStatusCode() == 200
                    || response.getStatusLine().getStatusCode() == 206) {
            } else {
                // Any other status: abort quietly if superseded, otherwise report an error.
                if (resolveThread != parent) {
                    request.abort();
                } else {
                    resolveHandler.sendMessage(resolveHandler
                            .obtainMessage(ResolveHandler.DL_CONN_ERROR));
                }
                return;
            }

        } catch (Exception e) {
            if (resolveThread != parent) {
                request.abort();
            } else {
                resolveHandler.sendMessage(resolveHandler
                        .obtainMessage(ResolveHandler.DL_CONN_ERROR));
            }
            return;
        }

        // Reports this body's length, which for a 206 covers only the remaining bytes; a missing
        // entity is reported as an error.
        if (resolveThread != parent) {
            request.abort();
        } else if (response == null || response.getEntity() == null
                || response.getStatusLine().getStatusCode() == 200
                || response.getStatusLine().getStatusCode() == 206) {
            if (response != null && response.getEntity() != null) {
                resolveHandler.sendMessage(resolveHandler.obtainMessage(ResolveHandler.DL_CONN_SUCCESS,
                        Integer.valueOf((int) response.getEntity()
                                .getContentLength())));
            } else {
                resolveHandler.sendMessage(resolveHandler
                        .obtainMessage(ResolveHandler.DL_CONN_ERROR));
            }
        } else {
            resolveHandler.sendMessage(resolveHandler
                    .obtainMessage(ResolveHandler.DL_CONN_ERROR));
        }

    }

    /**
     * Decodes only the header of the bundled "animations/<sessionId>" asset through
     * inJustDecodeBounds, so no pixels are allocated, and returns its height; any exception, such
     * as a missing asset, gives -1.
     */
    public static int readAnimationHeight(boolean readAssets) {
        android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        InputStream is = null;
        try {
            is = SystemUtils
                    .openAsset(
                            TalkingFriendsApplication.getAssetsDirectory(),
                            TalkingFriendsApplication.getAssetManager(),
                            "animations/"
                                    + TalkingFriendsApplication
                                    .getSessionId());
            try {
                BitmapFactory.decodeStream(is, null, o);
            } finally {
                is.close();
            }
            return o.outHeight;
        } catch (Exception e) {

        }
        return -1;
    }

    /**
     * Starts the transfer phase with a non-cancelable horizontal dialog and a DownloadThread
     * carrying anims. A directory that cannot be created is only logged, and Back moves the task
     * to the background.
     */
    protected final void showDownloadDialog(boolean anims, int p) {
        downloadDir.mkdirs();
        if (!downloadDir.exists()) {
            Log.e(logTag, "Cannot create dir " + downloadDir);
        }
        progressDialog = new ProgressDialog(activity);
        progressDialog.setOnKeyListener(new BackKeyListener(this));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(activity.getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.setButton(activity.getString(R.string.cancel),
                new DownloadCancelListener(this));

        // Message 6 becomes the dialog's cancel message, sent when the Cancel button cancels the
        // dialog.
        downloadHandler = new DownloadHandler(this, p);
        downloadThread = new DownloadThread(this, anims);

        progressDialog.setCancelMessage(downloadHandler.obtainMessage(6));
        try {
            progressDialog.show();
            downloadThread.start();
        } catch (Exception e) {

        }
    }

    /**
     * With anims false, streams the response into archiveFile first; in both cases it then
     * extracts into downloadDir, writes the markers and deletes the archive. Messages sent: 1 with
     * total bytes, 3 with kilobytes read, 2 and 3 before extraction, 4 with 1 or 2 on download or
     * extraction failure, 5 on success.
     */
    protected final void fetchArchive(boolean anims, Thread parent,
                                      boolean pirate) {

        InputStream is = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        if (!anims) {
            try {
                // A 200 carries the whole file, so a stale partial is deleted before the
                // append-mode stream below; a 206 appends to it.
                if (response.getStatusLine().getStatusCode() == 200)
                    archiveFile.delete();
                // Bytes on disk plus bytes in this body; e.g. 300000 stored and 700000 remaining
                // give 1000000.
                double contentLength = (archiveFile.exists() ? archiveFile
                        .length() : 0)
                        + response.getEntity().getContentLength();
                double fsize = response.getEntity().getContentLength();

                downloadHandler.sendMessage(downloadHandler.obtainMessage(
                        1,
                        Integer.valueOf((int) Math.round(contentLength))));

                is = response.getEntity().getContent();

                bis = new BufferedInputStream(is, 0x1000);
                fos = new FileOutputStream(archiveFile, true);

                bos = new BufferedOutputStream(fos, 0x1000);
                byte[] buffer = new byte[0x1000];
                int read;
                // Starts at the resumed length, so percent and kilobytes cover the whole file.
                long totalRead = archiveFile.exists() ? archiveFile.length() : 0;
                long bread = 0;

                int percent;
                int lastReportedPercent = 0;
                while ((read = bis.read(buffer)) != -1) {
                    // Aborts as soon as this thread is no longer downloadThread.
                    if (downloadThread != parent) {
                        request.abort();
                        return;
                    }

                    fos.write(buffer, 0, read);
                    totalRead = totalRead + read;
                    bread = bread + read;
                    // Message 3 is sent only when the rounded percent rises; e.g. 305000 of
                    // 1000000 bytes gives 31 and sends round(305000/1024) = 298.
                    percent = (int) Math.round((totalRead / contentLength) * 100);
                    if (percent > lastReportedPercent) {
                        downloadHandler
                                .sendMessage(downloadHandler
                                        .obtainMessage(
                                                3,
                                                Integer.valueOf((int) Math
                                                        .round(totalRead / 1024.0))));
                        lastReportedPercent = percent;
                    }
                }

                bos.close();
                fos.close();
                bis.close();
                is.close();
                // A body shorter than announced gets one ranged re-request from the current length
                // and a recursive call with the last flag true; a second short body throws and
                // sends message 4 with 1.
                if (bread < fsize) {
                    if (!pirate) {
                        if (archiveFile.exists())
                            request.setHeader(
                                    "Range",
                                    "bytes=" + archiveFile.length() + "-");
                        response = httpClient.execute(request);
                        fetchArchive(anims, parent, true);
                        return;
                    }

                    throw new Exception("antiLoop engaged!");
                }

            } catch (Exception e) {
                // The partial archive is left on disk, so a later attempt can resume it with a
                // Range header.
                e.printStackTrace();
                downloadHandler.sendMessage(downloadHandler.obtainMessage(
                        4,
                        Integer.valueOf(1)));
                return;
            }

        }

        String destArchivePath = archiveFile.getAbsolutePath();
        try {
            downloadHandler.sendMessage(downloadHandler.obtainMessage(
                    2,
                    Integer.valueOf(100)));
            downloadHandler.sendMessage(downloadHandler.obtainMessage(
                    3, Integer.valueOf(0)));

            LzmaExtractor lzmaExtractor = new LzmaExtractor(this);
            // A non-zero return code is turned into an exception and reported as message 4 with 2.
            int code = lzmaExtractor.extract(destArchivePath,
                    downloadDir.getAbsolutePath(),
                    downloadHandler, parent);

            if (code != 0) {
                throw new Exception("lztar returned code " + code);
            } else {
                // A replaced thread returns before writing markers and before the cleanup at the
                // end.
                if (downloadThread != parent) {
                    return;
                }
                // mark all sub-parts as installed
                for (int i = 0; i < partCount; i++) {
                    // With every marker present, the next startDownload finds no missing part and
                    // sets done.
                    partFiles[i].createNewFile();
                }

            }
            downloadHandler.sendMessage(downloadHandler
                    .obtainMessage(5));
        } catch (Exception e) {
            downloadHandler.sendMessage(downloadHandler.obtainMessage(
                    4,
                    Integer.valueOf(2)));
            e.printStackTrace();
        }
        // Runs after success or extraction failure; dropping the last five characters turns
        // "a.tar.lzma" into "a.tar".
        archiveFile.delete();
        File lzmaTar = new File(destArchivePath.substring(0,
                destArchivePath.length() - 5));
        lzmaTar.delete();
    }

    /**
     * Dismisses any earlier alert so only one is kept. Without retry, Close or cancel calls
     * finish(true), which ends the activity. With retry, Yes starts a real download of part p, and
     * No or cancel aborts request and ends the activity. When p > 1, the update text goes before
     * the message.
     */
    protected final void showErrorDialog(String message, boolean showRetry,
                                         int p) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setOnKeyListener(new ErrorKeyListener());
        alertDialog.setTitle(title);

        if (p > 1) {
            alertDialog.setMessage(activity.getString(R.string.download_update)
                    + "\n" + message);
        } else {
            alertDialog.setMessage(message);
        }

        alertDialog.setIcon(iconRes);

        if (!showRetry) {
            alertDialog.setNeutralButton(
                    activity.getString(R.string.pirate_close),
                    new CloseClickListener(this));
            alertDialog.setOnCancelListener(new CloseCancelListener(this));
        } else {
            alertDialog.setPositiveButton(activity
                            .getString(R.string.download_yes),
                    new RetryClickListener(this, p));
            alertDialog.setNegativeButton(activity.getString(R.string.download_no),
                    new DeclineClickListener(this));
            alertDialog.setOnCancelListener(new DeclineCancelListener(this));
        }
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = alertDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * fsize is in bytes and the bar is set in kilobytes; e.g. 5242880 gives a maximum of 5120 and
     * a size of 5 in the message.
     */
    protected final void onDownloadSize(int fsize) {
        int downloadSize = (int) Math.round(fsize / 1024.0);
        String titleMsg = title
                + ": "
                + String.format(activity.getString(R.string.downloading_mb),
                Integer.valueOf((int) Math.round((fsize / 1024.0) / 1024.0)));
        String downlMsg = String.format(activity
                        .getString(R.string.downloading_mb),
                Integer.valueOf((int) Math.round((fsize / 1024.0) / 1024.0)));
        progressDialog.setMax(downloadSize);
        progressDialog.setMessage(downlMsg);
        showProgressNotification(downloadSize, titleMsg);
    }

    /**
     * An existing notification keeps its view and gets only the new maximum and text; the bar
     * rescales at the next updateProgressNotification.
     */
    protected final void onExtractSize(int extractSize) {
        String titleMsg = title + ": "
                + activity.getString(R.string.extracting_files);
        String downlMsg = activity.getString(R.string.extracting_files);
        progressDialog.setMax(extractSize);
        progressDialog.setMessage(downlMsg);

        if (notification == null) {
            showProgressNotification(extractSize, titleMsg);
        } else {
            maxProgress = extractSize;
            notification.contentView.setTextViewText(R.id.status_text, titleMsg);
        }
    }

    protected final void showErrorNotification() {
        String titleMsg = title + ": " + activity.getString(R.string.error);
        String clickMsg = activity.getString(R.string.error_click_for_info);
        showDoneNotification(titleMsg, clickMsg);
    }

    /**
     * finish(false) must cancel the progress notification before the done notification reuses
     * notificationId; otherwise the cancel would remove the new one.
     */
    protected final void onComplete() {
        done = true;
        try {
            progressDialog.dismiss();
        } catch (Exception e) {

        }
        finish(false);
        String titleMsg = title
                + ": "
                + activity.getString(R.string.downloaded_notify_title);
        String clickMsg = activity.getString(R.string.downloaded_notify_text);
        showDoneNotification(titleMsg, clickMsg);
        activity.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        onDownloadFinished();
    }

    protected final void onUserCancel() {
        finish(false);
    }

    /**
     * Clears running so startDownload can run again and cancels the notification; abort also
     * finishes the activity.
     */
    protected final void finish(boolean abort) {
        running = false;
        cancelNotification();
        if (abort) {
            activity.finish();
        }
    }

    public abstract void onDownloadFinished();

    /**
     * The content intent relaunches this activity's class. indet selects the system download icon
     * with the custom progress layout, otherwise iconRes with the standard layout. Also fetches
     * the NotificationManager lazily, which both show methods need before notify.
     */
    private Notification buildNotification(String msg, boolean indet) {
        Intent intent = new Intent(activity, activity.getClass());
        PendingIntent launchIntent = PendingIntent.getActivity(activity, 0,
                intent, 0);
        Notification out;
        if (indet) {
            out = new Notification(android.R.drawable.stat_sys_download, msg,
                    System.currentTimeMillis());
        } else {
            out = new Notification(iconRes, msg, System.currentTimeMillis());
        }

        out.contentIntent = launchIntent;

        if (indet) {
            out.contentView = new RemoteViews(activity.getApplicationContext()
                    .getPackageName(), R.layout.download_progress);
            out.contentView.setImageViewResource(R.id.status_icon,
                    iconRes);
        }
        if (notificationManager == null) {
            notificationManager = (NotificationManager) activity
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return out;
    }

    private void showProgressNotification(int maxProgress, String msg) {
        this.maxProgress = maxProgress;
        notification = buildNotification(msg, true);
        // Ongoing, so it cannot be dismissed while the download runs.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.contentView.setTextViewText(R.id.status_text, msg);
        notification.contentView.setProgressBar(R.id.status_progress,
                this.maxProgress, 0, false);
        notificationManager.notify(notificationId, notification);
    }

    private void showDoneNotification(String title, String text) {
        notification = buildNotification(title, false);
        // Removed automatically when tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.setLatestEventInfo(activity, title, text,
                notification.contentIntent);
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Draws current against maxProgress as a bar and a rounded percent, e.g. 2560 of 5120 gives
     * 50%; before any progress notification exists it only logs a warning.
     */
    protected final void updateProgressNotification(int currentProgress) {
        if (notification == null) {
            AppLog.logWarning(
                    "updateNotificationBar(int currentProgress) -- notification==null");
        } else {
            notification.contentView.setProgressBar(R.id.status_progress,
                    maxProgress, currentProgress, false);
            notification.contentView.setTextViewText(
                    R.id.progress_text,
                    Math.round((100.0 * currentProgress) / maxProgress) + "%");
            notificationManager.notify(notificationId, notification);
        }
    }

    public final void cancelNotification() {
        // The manager exists only after buildNotification has run, so earlier calls do nothing.
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
    }

    public final boolean isDone() {
        return done;
    }

    public final boolean isRunning() {
        return running;
    }
}
