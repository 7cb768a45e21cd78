/*
 * Reports a cancelled ShareMenu error dialog to the menu's state machine as action -4, the same
 * action its OK button fires.
 */
package com.ixtenix.tomsmessenger.sharing.gui;

import android.content.DialogInterface;

final class ShareMenuCancelListener implements DialogInterface.OnCancelListener {

	private ShareMenu menu;

	ShareMenuCancelListener(final ShareMenu menu) {
		this.menu = menu;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		menu.stateController.fireAction(-4);
	}

}
