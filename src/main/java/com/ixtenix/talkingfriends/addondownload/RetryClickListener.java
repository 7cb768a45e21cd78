/*
 * "Yes" button of the size prompt: opens the download dialog for the same part, with a real
 * transfer because the first argument is false.
 */
package com.ixtenix.talkingfriends.addondownload;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {
	private AbstractAddOnDownloader owner;
	private int partIndex;

	RetryClickListener(AbstractAddOnDownloader owner, int partIndex) {
		this.owner = owner;
		this.partIndex = partIndex;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.showDownloadDialog(false, partIndex);
	}
}
