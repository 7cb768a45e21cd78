/*
 * Cancel listener that runs the callback's perform, not onAccepted, when a dialog is cancelled;
 * with a null callback it does nothing.
 */
package com.ixtenix.talkingfriends.gui.dialog;

import android.content.DialogInterface;

final class CancelListener implements android.content.DialogInterface.OnCancelListener {
	
	private AcceptCallback callback;

	CancelListener(AcceptCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		if (this.callback != null) {
			this.callback.perform();
		}
	}
	
}
