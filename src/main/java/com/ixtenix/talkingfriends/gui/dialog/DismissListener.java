/*
 * Runs the callback's inherited perform when a dialog is cancelled; with a null callback,
 * cancelling does nothing.
 */
package com.ixtenix.talkingfriends.gui.dialog;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnCancelListener {

	private ChoiceCallback callback;

	DismissListener(ChoiceCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (callback != null) {
			callback.perform();
		}
	}
}
