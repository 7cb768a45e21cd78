package com.ixtenix.ui;

import android.content.DialogInterface;

/**
 * Closes the dialog.
 * 
 */
final class KeepLogListener implements DialogInterface.OnClickListener {
	
	/**
	 * Dismisses the dialog.
	 * 
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface,
	 *      int)
	 */
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// Keeps the report file, so it is shown again next time.
		dialog.dismiss();
	}
}
