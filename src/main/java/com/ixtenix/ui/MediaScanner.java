package com.ixtenix.ui;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Scans a media file with the media scanner.
 * 
 */
public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

	/**
	 * Media connection.
	 */
	private MediaScannerConnection mc;

	/**
	 * File to scan.
	 */
	private File f;

	/**
	 * Scanned URI.
	 */
	private Uri scannedUri;

	/**
	 * Creates a new media scanner for the given file.
	 * 
	 * @param context
	 *            Scanner context.
	 * @param f
	 *            File to scan.
	 */
	public MediaScanner(final Activity context, final File f) {
		// Only the path is read, and not until the service connects, so setFile before then
		// changes what gets scanned.
		this.f = f;
		// Creating the connection does not bind anything. connect must be called to start a scan.
		mc = new MediaScannerConnection(context, this);
	}

	/**
	 * Connected to the scanner service; scans the file.
	 * 
	 * @see android.media.MediaScannerConnection.MediaScannerConnectionClient#onMediaScannerConnected()
	 */
	@Override
	public void onMediaScannerConnected() {
		// A null MIME type leaves the type up to the scanner.
		mc.scanFile(f.getAbsolutePath(), null /* mimeType */);
	}

	/**
	 * The scan was completed. Disconnect from the scanner service.
	 * 
	 * @see android.media.MediaScannerConnection.MediaScannerConnectionClient#onScanCompleted(java.lang.String,
	 *      android.net.Uri)
	 */
	@Override
	public void onScanCompleted(final String path, final Uri uri) {
		// Stays null until the asynchronous scan finishes, and may be null if the scan fails.
		scannedUri = uri;
		// Disconnecting after one file makes each connect scan exactly one file.
		mc.disconnect();
	}

	/**
	 * Starts the media scanner.
	 */
	public final void connect() {
		mc.connect();
	}

	/**
	 * Returns the scanned URI.
	 * 
	 * @return The URI.
	 */
	public final Uri getScannedUri() {
		return this.scannedUri;
	}

	/**
	 * Sets the file to scan.
	 * 
	 * @param file
	 *            The file to scan.
	 */
	public final void setFile(final File file) {
		// Affects only a scan whose connection has not yet been established.
		f = file;
	}
}
