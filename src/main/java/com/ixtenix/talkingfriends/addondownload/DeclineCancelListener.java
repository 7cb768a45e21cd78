/*
 * Cancelling the size prompt aborts the request opened by prepareRequest, then finish(true) closes
 * the activity.
 */
package com.ixtenix.talkingfriends.addondownload;

import android.content.DialogInterface;

final class DeclineCancelListener implements DialogInterface.OnCancelListener {
	private AbstractAddOnDownloader owner;

	DeclineCancelListener(AbstractAddOnDownloader owner) {
		this.owner = owner;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		owner.request.abort();
		owner.finish(true);
	}
}
