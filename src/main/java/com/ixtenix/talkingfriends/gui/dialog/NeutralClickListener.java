/*
 * Listener for the neutral button: it calls the callback's onAccepted whichever dialog or button
 * fired, and does nothing when the callback is null.
 */
package com.ixtenix.talkingfriends.gui.dialog;

import android.content.DialogInterface;

final class NeutralClickListener implements android.content.DialogInterface.OnClickListener {
	
	private AcceptCallback callback;
	
	NeutralClickListener(AcceptCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (this.callback != null) {
			this.callback.onAccepted();
		}			
	}		
}
