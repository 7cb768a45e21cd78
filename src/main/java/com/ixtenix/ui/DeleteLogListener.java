package com.ixtenix.ui;

import android.content.DialogInterface;

import java.io.File;

/**
 * Deletes the log.
 * 
 */
final class DeleteLogListener implements DialogInterface.OnClickListener {
	/**
	 * On click will delete the log.
	 * 
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface,
	 *      int)
	 */
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		File f = new File(CrashReporter.getReportPath());
		// The delete result is ignored, and a missing file is not an error.
		f.delete();
		dialog.dismiss();
	}
}
