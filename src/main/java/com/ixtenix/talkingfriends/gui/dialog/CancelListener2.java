/*
 * Relays a dialog cancel to the callback's perform method, which is inherited from Action; with a
 * null callback, cancelling does nothing.
 */
package com.ixtenix.talkingfriends.gui.dialog;

import android.content.DialogInterface;

final class CancelListener2 implements DialogInterface.OnCancelListener {

	private ChoiceCallback callback;

	CancelListener2(ChoiceCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (callback != null) {
			callback.perform();
		}
	}
};
