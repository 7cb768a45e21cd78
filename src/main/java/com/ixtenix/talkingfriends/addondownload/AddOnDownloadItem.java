/*
 * Adapts download callbacks for one add-on to an AddOnDownloadListener by posting each one as a
 * task to the GameEngine handler, so the listener runs on that handler's thread. onProgress also
 * throttles notification and listener updates.
 */
package com.ixtenix.talkingfriends.addondownload;

import com.ixtenix.engine.GameEngine;
import com.ixtenix.funnetworks.util.AppLog;
import com.ixtenix.talkingfriends.addon.AddOn;

public final class AddOnDownloadItem implements AddOnDownloadListener {
    AddOn addOn;
    AddOnDownloadListener listener;
    boolean finished = false;

    private final AddOnDownloader notifier;
    private int progress;
    private long lastProgressTime;

    public AddOnDownloadItem(AddOnDownloader notifier, AddOn addOn,
                             AddOnDownloadListener listener) {
        this.notifier = notifier;
        this.addOn = addOn;
        this.listener = listener;
    }

    @Override
    public final void onStart() {
        GameEngine.getInstance().handler.post(new AddOnStartTask(this));
    }

    @Override
    public final void onProgress(int downloadedPercent, boolean compressed) {
        // Merges two stages into one 0–100 value, with the uncompressed stage filling the first
        // half: 40 gives 20, or 70 when compressed is true.
        progress = Math.round(((compressed ? 100 : 0) + downloadedPercent) / 2f);

        long now = System.currentTimeMillis();
        // The timestamp lives on the notifier, so all items sharing it update the notification at
        // most once per 2 seconds.
        if (notifier.timestamp + 2000 < now) {
            AppLog.logDebug(
                    "AddOnDownloaderQueueItem: Updating notification progress = "
                            + progress);
            notifier.updateProgress(progress);
            notifier.timestamp = now;
        }

        // Listener updates are limited to one per 250 ms per item; with lastProgressTime starting
        // at 0, the first call always posts.
        if (lastProgressTime + 250 < now) {
            GameEngine.getInstance().handler.post(new AddOnProgressTask(this,
                    downloadedPercent, compressed));
            lastProgressTime = now;
        }

    }

    @Override
    public final void onError(Exception e) {
        GameEngine.getInstance().handler.post(new AddOnErrorTask(this, e));
    }

    @Override
    public final void onFinish() {
        GameEngine.getInstance().handler.post(new AddOnFinishTask(this));
    }

    @Override
    public final void onCancel() {
        GameEngine.getInstance().handler.post(new AddOnCancelTask(this));
    }

    public final AddOn getAddOn() {
        return addOn;
    }

    public final boolean isFinished() {
        return finished;
    }
}
