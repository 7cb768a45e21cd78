/*
 * Dispatches each message by its what code to the owning downloader, passing the Integer payload
 * for codes 1 to 3; the stored part index lets the error dialog name the failed part.
 */
package com.ixtenix.talkingfriends.addondownload;

import android.os.Handler;
import android.os.Message;

import com.ixtenix.tomsmessengerfree.R;

/**
 * Runs the download thread's messages on the UI thread: 1 size, 2 extract size, 3 progress,
 * 4 error (1 download, 2 extract), 5 done, 6 cancel.
 */
final class DownloadHandler extends Handler {
	private AbstractAddOnDownloader owner;
	private int partIndex;

	DownloadHandler(AbstractAddOnDownloader owner, int partIndex) {
		this.owner = owner;
		this.partIndex = partIndex;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			owner.onDownloadSize((Integer) msg.obj);
			break;
		case 2:
			owner.onExtractSize((Integer) msg.obj);
			break;
		case 3:
			owner.progressDialog.setProgress((Integer) msg.obj);
			owner.updateProgressNotification((Integer) msg.obj);
			break;
		case 4:
			// Any exception from dismissing is swallowed, since the dialog may already be gone, so
			// the error notification and dialog below still appear.
			try {
				owner.progressDialog.dismiss();
			} catch (Exception ex) {

			}
			owner.showErrorNotification();
			owner.showErrorDialog(owner.activity.getString(R.string.download_error1), true,
					partIndex);
			break;
		case 5:
			owner.onComplete();
			break;
		case 6:
			try {
				owner.progressDialog.dismiss();
			} catch (Exception ex) {

			}
			// Clearing downloadThread makes LzmaExtractor's loops, which run only while it equals
			// their parent thread, stop at their next step.
			owner.downloadThread = null;
			owner.finish(true);
			break;
		}
	}
}
