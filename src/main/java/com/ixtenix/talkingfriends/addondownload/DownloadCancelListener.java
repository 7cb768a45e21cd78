/*
 * Cancel button of the download dialog: cancel() sends the dialog's cancel message 6 to the
 * download handler, and onUserCancel clears running and the notification.
 */
package com.ixtenix.talkingfriends.addondownload;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnClickListener {
	private AbstractAddOnDownloader owner;

	DownloadCancelListener(AbstractAddOnDownloader owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.progressDialog.cancel();
		owner.onUserCancel();
	}
}
