/*
 * Runnable that carries one progress snapshot from AddOnDownloadItem and passes the raw stage
 * percent and compressed flag to the item's listener.
 */
package com.ixtenix.talkingfriends.addondownload;

final class AddOnProgressTask implements Runnable {

    private AddOnDownloadItem item;
    private int progress;
    private boolean compressed;

    AddOnProgressTask(AddOnDownloadItem item, int progress, boolean compressed) {
        this.item = item;
        this.progress = progress;
        this.compressed = compressed;
    }

    @Override
    public final void run() {
        item.listener.onProgress(progress, compressed);
    }
}
