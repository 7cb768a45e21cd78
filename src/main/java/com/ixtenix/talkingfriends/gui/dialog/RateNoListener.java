/*
 * Handles the rate dialog's decline button: it logs a RateAppOnAppStore event with userWillRate
 * set to "no" through FlurryHelper, then calls onNegative if a callback was given.
 */
package com.ixtenix.talkingfriends.gui.dialog;

import android.content.DialogInterface;

import com.ixtenix.talkingfriends.FlurryHelper;

final class RateNoListener implements android.content.DialogInterface.OnClickListener {
	
	private ChoiceCallback callback;
	
	RateNoListener(ChoiceCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		FlurryHelper.logEvent("RateAppOnAppStore", "userWillRate", "no");

		if (callback != null) {
			callback.onNegative();
		}
		
	}
	
}
