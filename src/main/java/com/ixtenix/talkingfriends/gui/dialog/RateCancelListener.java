/*
 * On cancel of the rate dialog, runs the choice callback's perform and skips a null callback;
 * neither onPositive nor onNegative is called.
 */
package com.ixtenix.talkingfriends.gui.dialog;

import android.content.DialogInterface;

final class RateCancelListener implements android.content.DialogInterface.OnCancelListener {
	
	private ChoiceCallback callback;

	RateCancelListener(ChoiceCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		if (this.callback != null) {
			this.callback.perform();
		}
	}
	
}
