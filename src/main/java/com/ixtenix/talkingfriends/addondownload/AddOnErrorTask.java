/*
 * Runnable posted by AddOnDownloadItem.onError: marks the item finished, logs the add-on id, then
 * hands the exception to the item's listener.
 */
package com.ixtenix.talkingfriends.addondownload;

import com.ixtenix.funnetworks.util.AppLog;

final class AddOnErrorTask implements Runnable {

    private AddOnDownloadItem item;
    private Exception e;

    AddOnErrorTask(AddOnDownloadItem item, Exception e) {
        this.item = item;
        this.e = e;
    }

    @Override
    public final void run() {
        item.finished = true;
        AppLog.logInfo("AddOnDownloaderQueueItem: Error while getting '"
                + item.addOn.getId() + "' addon!");
        item.listener.onError(e);
    }
}
