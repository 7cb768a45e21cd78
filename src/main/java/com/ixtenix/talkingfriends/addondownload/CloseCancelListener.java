/*
 * When the close-only error dialog is cancelled, calls finish(true), which clears the notification
 * and ends the activity.
 */
package com.ixtenix.talkingfriends.addondownload;

import android.content.DialogInterface;

final class CloseCancelListener implements DialogInterface.OnCancelListener {
	private AbstractAddOnDownloader owner;

	CloseCancelListener(AbstractAddOnDownloader owner) {
		this.owner = owner;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		owner.finish(true);
	}
}
