/*
 * Handles the resolve thread's outcome on the thread that created it. An error opens a close-only
 * error dialog, and a cancel drops the resolve thread and closes the activity. A success first
 * checks free external storage, then downloads at once, asks first, or reports the space needed.
 */
package com.ixtenix.talkingfriends.addondownload;

import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import com.ixtenix.tomsmessengerfree.R;

final class ResolveHandler extends Handler {
	private AbstractAddOnDownloader owner;
	private int partIndex;

	ResolveHandler(AbstractAddOnDownloader owner, int partIndex) {
		this.owner = owner;
		this.partIndex = partIndex;
	}

	public static final int DL_CONN_ERROR = 4;
	public static final int DL_CONN_SUCCESS = 5;
	public static final int DL_CON_CANCEL = 6;

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case DL_CONN_ERROR: {
			try {
				owner.progressDialog.dismiss();
			} catch (Exception ex) {

			}
			owner.showErrorDialog(
					owner.activity.getString(R.string.download_error4), false,
					partIndex);
			break;
		}
		case DL_CONN_SUCCESS: {
			try {
				owner.progressDialog.dismiss();
			} catch (Exception ex) {

			}

			int fsize = (Integer) msg.obj;
			if (fsize > 0) {
				StatFs extfs = new StatFs(Environment
						.getExternalStorageDirectory().getAbsolutePath());
				double free = (double) extfs.getAvailableBlocks() * extfs.getBlockSize();
				// Ten times the stored plus new bytes, minus the stored bytes; e.g. 1 MB on disk
				// and 4 MB to fetch require 50 − 1 = 49 MB free.
				double required_total = ((owner.archiveFile
						.exists() ? owner.archiveFile.length() : 0) + fsize)
						* 10;
				required_total = required_total
						- (owner.archiveFile.exists() ? owner.archiveFile
								.length() : 0);
				if (free >= required_total) {
					// Bodies under 1048576 bytes (1 MiB) start without asking; larger ones get a
					// yes/no prompt showing the device model and the size in MB.
					if (fsize < 1048576)
						owner.showDownloadDialog(false, partIndex);
					else
						owner.showErrorDialog(
								String.format(owner.activity.getString(R.string.download_ask),
										(Build.MODEL != null) ? Build.MODEL
												: "Android",
										(int) Math.round((fsize / 1024.0) / 1024.0)), true,
								partIndex);
				} else {
					owner.showErrorDialog(String.format(
							owner.activity
									.getString(R.string.download_error2),
							(int) Math.round((required_total / 1024.0) / 1024.0)),
							false, partIndex);
				}
			} else {
				// Zero or below, as sent for status 416, opens the download dialog with the first
				// argument true, which skips the transfer.
				owner.showDownloadDialog(true, partIndex);
			}
			break;
		}
		case DL_CON_CANCEL: {
			try {
				owner.progressDialog.dismiss();
			} catch (Exception ex) {

			}
			// With the field null, prepareRequest no longer matches its own thread and aborts
			// instead of reporting.
			owner.resolveThread = null;
			owner.finish(true);
			break;
		}
		}
	}
}
