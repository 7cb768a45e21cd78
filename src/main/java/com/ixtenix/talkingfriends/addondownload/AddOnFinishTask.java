/*
 * Runnable posted by AddOnDownloadItem.onFinish: marks the item finished, logs the add-on id, then
 * calls the listener's onFinish.
 */
package com.ixtenix.talkingfriends.addondownload;

import com.ixtenix.funnetworks.util.AppLog;

final class AddOnFinishTask implements Runnable {

    private AddOnDownloadItem item;

    AddOnFinishTask(AddOnDownloadItem item) {
        this.item = item;
    }

    @Override
    public final void run() {
        item.finished = true;
        AppLog.logInfo("AddOnDownloaderQueueItem: Finished getting '"
                + item.addOn.getId() + "'.");
        item.listener.onFinish();
    }
}
