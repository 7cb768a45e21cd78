/*
 * Worker thread that drains the downloader's shared queue: for each item it shows the progress
 * notification and downloads it. Once the queue is empty it clears the downloading flag and shows
 * the completion notification, titled with the downloader's url field.
 */
package com.ixtenix.talkingfriends.addondownload;

import com.ixtenix.funnetworks.util.AppLog;

final class AddOnDownloadThread extends Thread {

	private AddOnDownloader downloader;

	AddOnDownloadThread(AddOnDownloader downloader) {
		super();
		this.downloader = downloader;
	}

	@Override
	public final void run() {
		while (!downloader.queue.isEmpty()) {
			AppLog.logDebug(getClass().getSimpleName()
				+ ": downloading addon; addons still in queue = " + downloader.queue.size());

			downloader.showDownloadNotification(downloader.startingMessage);
			downloader.download(downloader.queue.removeFirst());
		}

		downloader.downloading = false;

		downloader.showCompletedNotification(downloader.url, downloader.installedMessage);
	}

}
