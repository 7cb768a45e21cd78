/*
 * Key listener for the download dialog. The first Back press sends the whole task to the
 * background instead of closing the dialog, and the first Search press is consumed. Repeats and
 * other keys pass through.
 */
package com.ixtenix.talkingfriends.addondownload;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
	private AbstractAddOnDownloader owner;

	BackKeyListener(AbstractAddOnDownloader owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			owner.activity.moveTaskToBack(true);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH
				&& event.getRepeatCount() == 0) {
			return true;
		}

		return false;
	}
}
