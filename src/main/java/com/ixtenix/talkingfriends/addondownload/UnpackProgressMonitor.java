/*
 * Polls JSoundTouch once a second while the extractor is not stopped and its add-on downloader's
 * downloadThread is still the thread given here, sending message 3 with an overall percentage to
 * the handler. Unpacking fills 0 to 50 and untarring fills 50 to 100, and a message goes out only
 * when that half's percentage rises.
 */
package com.ixtenix.talkingfriends.addondownload;

import android.os.Handler;

import com.ixtenix.soundtouch.JSoundTouch;

final class UnpackProgressMonitor extends Thread {

	private LzmaExtractor downloader;

	private Thread thread;

	private Handler handler;

	UnpackProgressMonitor(LzmaExtractor downloader, Thread thread, Handler handler) {
		super();
		this.downloader = downloader;
		this.thread = thread;
		this.handler = handler;
	}

	@Override
	public final void run() {
		while (!downloader.stopped && downloader.addOnDownloader.downloadThread == thread) {
			long unpackPos = JSoundTouch.getUnpackPos();
			if (unpackPos != -1) {
				long untarPos = JSoundTouch.getUntarPos();
				// An untar position of -1 means unpacking is still running; e.g. unpack position
				// 300 of 1200 gives round(12.5) = 13.
				if (untarPos == -1) { // unpacking
					int currentUnpackProgress = (int) Math
						.round(50.0 * ((double) unpackPos / JSoundTouch.getUnpackTotal()));
					if (currentUnpackProgress > downloader.unpackPercent) {
						downloader.unpackPercent = currentUnpackProgress;
						handler.sendMessage(handler.obtainMessage(3,
							currentUnpackProgress));
					}
				} else { // untarring
					int currentUntarProgress = (int) Math
						.round(50.0 * ((double) untarPos / JSoundTouch.getUntarTotal()));
					if (currentUntarProgress > downloader.untarPercent) {
						downloader.untarPercent = currentUntarProgress;
						handler.sendMessage(handler.obtainMessage(3,
							50 + currentUntarProgress));
					}
				}
			}

			try {
				sleep(1000);
			} catch (InterruptedException e) {
			}
		}
	}

}
