/*
 * Consumes the first press of the search key on the error dialog; any other key or repeat passes
 * through.
 */
package com.ixtenix.talkingfriends.addondownload;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ErrorKeyListener implements DialogInterface.OnKeyListener {
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_SEARCH
				&& event.getRepeatCount() == 0;
	}
}
