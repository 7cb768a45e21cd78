/*
 * Callable that fetches one URL through FunNetworkUtils using the downloader's context, run on the
 * downloader's executor.
 */
package com.ixtenix.talkingfriends.addon;

import com.ixtenix.funnetworks.util.FunNetworkUtils;

import java.net.URL;
import java.util.concurrent.Callable;

final class DownloadTask implements Callable<Object> {

	private URL url;
	private AddOnDownloader downloader;
	
	DownloadTask(final AddOnDownloader downloader, final URL url) {
		this.downloader = downloader;
		this.url = url;
	}
	
	@Override
	public final Object call() {
		// only fetch what is not already stored locally
		if (!FunNetworkUtils.isDownloaded(downloader.context, url)) {
			FunNetworkUtils.download(downloader.context, url);
		}
		// The result is always null; the task runs only for its side effect.
		return null;
	}

}
