/*
 * Close button of the error dialog without retry: calls finish(true), which cancels the
 * notification and closes the activity.
 */
package com.ixtenix.talkingfriends.addondownload;

import android.content.DialogInterface;

final class CloseClickListener implements DialogInterface.OnClickListener {
	private AbstractAddOnDownloader owner;

	CloseClickListener(AbstractAddOnDownloader owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.finish(true);
	}
}
