/*
 * Scans the owner target's video file and, once the scan completes, posts a ShareLaunchTask with
 * the resulting URI to the activity's UI thread. Its owner and callback fields are package-visible
 * because that task reads them.
 */
package com.ixtenix.tomsmessenger.sharing.target;

import android.app.Activity;
import android.net.Uri;

import com.ixtenix.talkingfriends.feedback.Feedback;
import com.ixtenix.ui.MediaScanner;

import java.io.File;

final class MediaScanClient extends MediaScanner {

	final MediaScanShareTarget owner;
	final Feedback callback;

	MediaScanClient(MediaScanShareTarget owner,
			Activity activity, File file,
			Feedback callback) {
		super(activity, file);
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public final void onScanCompleted(String path, Uri uri) {
		super.onScanCompleted(path, uri);

		owner.getActivity().runOnUiThread(new ShareLaunchTask(this, uri));
	}

}
