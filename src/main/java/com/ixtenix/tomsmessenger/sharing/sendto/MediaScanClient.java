/*
 * Media scanner for one video file. When the scan completes, it posts a SendIntentRunnable with
 * the scanned URI to the UI thread, handing over this client's target and callback.
 */
package com.ixtenix.tomsmessenger.sharing.sendto;

import android.app.Activity;
import android.net.Uri;

import com.ixtenix.talkingfriends.feedback.Feedback;
import com.ixtenix.ui.MediaScanner;

import java.io.File;

final class MediaScanClient extends MediaScanner {

	final MediaScanTarget target;
	final Feedback callback;
	
	MediaScanClient(MediaScanTarget target, Activity activity, File videoFile, Feedback callback) {
		super(activity, videoFile);
		this.target = target;
		this.callback = callback;
	}
	
	@Override
	public final void onScanCompleted(String path, Uri uri) {
		super.onScanCompleted(path, uri);
		// Building and starting the intent is moved off the scanner's callback thread onto the UI
		// thread.
		target.getActivity().runOnUiThread(new SendIntentRunnable(this, uri));
	}
	
}
