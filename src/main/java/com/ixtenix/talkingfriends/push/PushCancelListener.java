/*
 * Calls the caller's ChoiceCallback.perform when the push opt-in dialog is cancelled without a
 * button press; a null callback makes cancelling do nothing.
 */
package com.ixtenix.talkingfriends.push;

import android.content.DialogInterface;

import com.ixtenix.talkingfriends.gui.dialog.ChoiceCallback;

final class PushCancelListener implements DialogInterface.OnCancelListener {

	private ChoiceCallback callback;

	PushCancelListener(ChoiceCallback callback) {
		super();
		this.callback = callback;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (callback != null) {
			callback.perform();
		}
	}

}
