/*
 * Runs the whole send off the handler thread. It starts both uploads, polls until both responses
 * are stored, then registers the message and posts the success report. Because handler posts run
 * in order, a failure or cancel posted earlier sets finished first, and the success report is then
 * dropped.
 */
package com.ixtenix.tomsmessenger.sharing.sendto.upload;

import java.io.File;

final class UploadRunnable implements Runnable {
	final FacebookSender sender;

	private File videoFile;
	private File posterFile;

	UploadRunnable(FacebookSender sender, File videoFile, File posterFile) {
		this.sender = sender;
		this.videoFile = videoFile;
		this.posterFile = posterFile;
	}

	@Override
	public final void run() {
		sender.handler.post(new StartRunnable(this));

		try {
			sender.uploadVideo(videoFile);
			sender.uploadPoster(posterFile);

			// Checks every 200 ms. fail also cancels, so a failed upload ends this loop through
			// abortIfCancelled.
			for (;;) {
				if (sender.abortIfCancelled()) return;
				if (sender.videoContent != null && sender.posterContent != null) break;
				Thread.sleep(200);
			}

			sender.requestMessageUrl();
			// Posted even if registration failed or was cancelled. The earlier error or cancel
			// report wins, because it already set finished.
			sender.handler.post(new FinishRunnable(this));
		} catch (Exception e) {
			// Exceptions from this thread, such as a null upload URL, end the send as an error.
			sender.fail(e);
		}
	}
}
