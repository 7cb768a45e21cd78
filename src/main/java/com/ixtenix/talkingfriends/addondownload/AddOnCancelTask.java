/*
 * Runnable posted by AddOnDownloadItem.onCancel: marks the item finished, logs the add-on id, then
 * forwards the cancel to the item's listener.
 */
package com.ixtenix.talkingfriends.addondownload;

import com.ixtenix.funnetworks.util.AppLog;

final class AddOnCancelTask implements Runnable {

    private AddOnDownloadItem item;

    AddOnCancelTask(AddOnDownloadItem item) {
        this.item = item;
    }

    @Override
    public final void run() {
        item.finished = true;
        AppLog.logInfo("AddOnDownloaderQueueItem: Canceled getting '"
                + item.addOn.getId() + "'.");
        item.listener.onCancel();
    }
}
