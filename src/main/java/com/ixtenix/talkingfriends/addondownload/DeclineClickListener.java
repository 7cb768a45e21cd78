/*
 * "No" button of the size prompt: aborts the request opened by prepareRequest, then finish(true)
 * closes the activity.
 */
package com.ixtenix.talkingfriends.addondownload;

import android.content.DialogInterface;

final class DeclineClickListener implements DialogInterface.OnClickListener {
	private AbstractAddOnDownloader owner;

	DeclineClickListener(AbstractAddOnDownloader owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.request.abort();
		owner.finish(true);
	}
}
