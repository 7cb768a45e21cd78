/*
 * Acts as an uncaught-exception handler that writes a plain-text crash report to one file, then
 * passes the crash on to the handler that was the default when the first instance was built.
 * Later, showReport() reads that file back into the shared trace buffer and offers it in a dialog
 * whose buttons delete, send or keep the file. SendLogListener reads trace and recipient from this
 * object.
 */
package com.ixtenix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.widget.TextView;

import com.ixtenix.funnetworks.util.AppLog;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

/**
 * Application crash reporter.
 * 
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {

	/**
	 * Previous exception handler.
	 */
	private static Thread.UncaughtExceptionHandler myExceptionHandler = null;

	/**
	 * Activity.
	 */
	Activity myActivity = null;
	
	/**
	 * Report path.
	 */
	private static String reportPath;
	
	/**
	 * Log TAG.
	 */
	private static String TAG = CrashReporter.class.getName();

	/**
	 * File output stream.
	 */
	private FileOutputStream outStream;

	/**
	 * Stack trace report.
	 */
	StringBuffer trace;

	/**
	 * Report recipient.
	 */
	String recipient;
	
	/**
	 * Default text size.
	 */
	private float STACK_TRACE_TEXT_SIZE = 8;

	/**
	 * Create a new CrashReporter for the given activity.
	 * 
	 * @param activity
	 *            The activity.
	 */
	public CrashReporter(final Activity activity) {
		// Address that the send listener puts in the email's recipient list.
		recipient = "crash-reports@app.example";
		
		myActivity = activity;
		// Static and filled once, so later instances keep the handler captured by the first rather
		// than each other.
		if (myExceptionHandler == null) {
			myExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
	}

	@Override
	public final void uncaughtException(final Thread t, final Throwable e) {
		AppLog.logError(e.toString());
		trace = new StringBuffer();
		trace.append(e.toString() + "\n");

		StackTraceElement[] stackTrace = e.getStackTrace();
		int i;
		// Each frame is indented four spaces on its own line.
		for (i = 0; i < stackTrace.length; i++) {
			trace.append("    " + stackTrace[i].toString() + "\n");
		}

		trace.append("\n\n");

		// Only the direct cause is written; deeper causes in the chain are left out.
		Throwable cause = e.getCause();
		if (cause != null) {
			trace.append("--------- Cause ---------\n");
			trace.append(cause.toString() + "\n\n");
			stackTrace = cause.getStackTrace();
			for (i = 0; i < stackTrace.length; i++) {
				trace.append("    " + stackTrace[i].toString() + "\n");
			}
			trace.append("-------------------------------\n\n");
		}
		
		trace.append("--------- Device ---------\n");
		trace.append("Brand: " + Build.BRAND + "\n");
		trace.append("Device: " + Build.DEVICE + "\n");
		trace.append("Model: " + Build.MODEL + "\n");
		trace.append("Id: " + Build.ID + "\n");
		trace.append("Product: " + Build.PRODUCT + "\n");
		
		trace.append("\n\n");
		
		trace.append("--------- Firmware ---------\n");
		trace.append("SDK: " + Build.VERSION.SDK + "\n");
		trace.append("Release: " + Build.VERSION.RELEASE + "\n");
		trace.append("Incremental: " + Build.VERSION.INCREMENTAL + "\n");
		trace.append("Rooted: " + SystemUtils.isDeviceRooted() + "\n");
		
		trace.append("-------------------------------\n\n");

		try {
			// The report path is opened without append, so each crash overwrites the previous
			// report.
			outStream = new FileOutputStream(getReportPath());
			outStream.write(trace.toString().getBytes());
			outStream.flush();
			outStream.close();
		} catch (IOException ioe) {
			Log.e(TAG, "TopExceptionHandler write trace IO error", ioe);
		}

		// Let the previous handler finish the crash
		myExceptionHandler.uncaughtException(t, e);
	}

	/**
	 * Will show the report to the user.
	 */
	public final void showReport() {
		File f = new File(getReportPath());

		if (f.exists()) {
			BufferedReader reader;

			try {
				reader = new BufferedReader(new FileReader(f));
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return;
			}

			// trace is replaced here, so the send button works on the text read from file, not on
			// any trace built in this process.
			trace = new StringBuffer();

			try {
				String textOfFile = reader.readLine();
				while (textOfFile != null) {
					trace.append(textOfFile + "\n");
					textOfFile = reader.readLine();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
				return;
			}

			TextView stackTraceView = new TextView(myActivity);
			// Small text with horizontal scrolling keeps each long stack frame on one line.
			stackTraceView.setTextSize(STACK_TRACE_TEXT_SIZE);
			stackTraceView.setMovementMethod(ScrollingMovementMethod.getInstance());
			stackTraceView.setHorizontallyScrolling(true);
			stackTraceView.setVerticalScrollBarEnabled(true);
 
			if (trace != null) {
				stackTraceView.setText(trace.toString());
			}

			// Cancel and the keep button only dismiss; delete removes the file; send mails the
			// trace and then removes the file.
			AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
			builder.setView(stackTraceView);
			builder.setCancelable(true);
			builder.setOnCancelListener(new DismissOnCancelListener());
			builder.setNegativeButton("Delete log", new DeleteLogListener());
			builder.setPositiveButton("Send log", new SendLogListener(this));
			builder.setNeutralButton("Keep log", new KeepLogListener());
			builder.show();
		}
	}
	
	/**
	 * Returns the report path.
	 * 
	 * @return The path.
	 */
	public static String getReportPath() {
		if (reportPath == null) {
			// Cached on first call; no separator is inserted, so the data directory string must
			// supply any trailing slash.
			reportPath = TalkingFriendsApplication.getDataDirectory() + "stacktrace.txt";
		}
		return reportPath;
	}
}
