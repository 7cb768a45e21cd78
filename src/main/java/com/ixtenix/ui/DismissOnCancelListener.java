package com.ixtenix.ui;

import android.content.DialogInterface;

/**
 * Dismisses the dialog on cancel.
 * 
 */
final class DismissOnCancelListener implements
		android.content.DialogInterface.OnCancelListener {
	/**
	 * Dismisses the dialog.
	 * 
	 * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
	 */
	@Override
	public void onCancel(final DialogInterface dialog) {
		// Cancelling leaves the report file in place.
		dialog.dismiss();
	}
}
