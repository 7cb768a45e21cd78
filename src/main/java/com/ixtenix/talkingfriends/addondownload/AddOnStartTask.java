/*
 * Runnable posted by AddOnDownloadItem.onStart: logs the add-on id and calls the listener's
 * onStart, leaving finished unchanged.
 */
package com.ixtenix.talkingfriends.addondownload;

import com.ixtenix.funnetworks.util.AppLog;

final class AddOnStartTask implements Runnable {

    private AddOnDownloadItem item;

    AddOnStartTask(AddOnDownloadItem item) {
        this.item = item;
    }

    @Override
    public final void run() {
        AppLog.logInfo("AddOnDownloaderQueueItem: Started getting '"
                + item.addOn.getId() + "'...");
        item.listener.onStart();
    }
}
