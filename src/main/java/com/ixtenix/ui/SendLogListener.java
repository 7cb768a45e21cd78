/*
 * Handles the crash dialog's send button by handing the report to an email chooser and then
 * deleting the report file.
 */
package com.ixtenix.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.ixtenix.talkingfriends.TalkingFriendsApplication;

import java.io.File;

/**
 * Sends the log via email.
 * 
 */
final class SendLogListener implements DialogInterface.OnClickListener {

	/**
	 * The crash reporter.
	 */
	private CrashReporter reporter;

	/**
	 * Creates a new SendLogListener for the given reporter.
	 * 
	 * @param r
	 *            The reporter.
	 */
	SendLogListener(final CrashReporter r) {
		reporter = r;
	}

	/**
	 * Click notification.
	 * 
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface,
	 *      int)
	 */
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		String subject = "Error report: "
				+ TalkingFriendsApplication.getAppTitle();
		// Inserting at 0 edits the reporter's shared trace in place, so the greeting is part of
		// the text copied into body on the next line.
		reporter.trace.insert(0, "My app crashed - here is my stack trace. "
				+ "If you fix this I will buy you lots of cookies! ;)"
				+ "\n\n");
		String body = reporter.trace.toString();

		sendIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { reporter.recipient });
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sendIntent.putExtra(Intent.EXTRA_TEXT, body);
		// The message/rfc822 type narrows the chooser to apps that handle email.
		sendIntent.setType("message/rfc822");

		reporter.myActivity.startActivity(Intent.createChooser(sendIntent,
				"Title: " + TalkingFriendsApplication.getAppTitle() + " crash"));
		// The file is deleted right after the chooser starts, whether or not a message is sent;
		// body already holds its text.
		File f = new File(CrashReporter.getReportPath());
		f.delete();
		dialog.dismiss();
	}
}
