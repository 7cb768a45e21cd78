/*
 * Key listener for the resolve spinner: consumes the first Search key press and lets every other
 * key event through.
 */
package com.ixtenix.talkingfriends.addondownload;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SearchKeyListener implements DialogInterface.OnKeyListener {
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH
				&& event.getRepeatCount() == 0)
			return true;
		else
			return false;
	}
}
