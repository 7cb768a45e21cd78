/*
 * Runs on the UI thread after a media scan. If the owner's inProgress flag is set again, which
 * happens only when start was called after onFinished cleared it, the callback just finishes;
 * otherwise a copy of the target's intent is addressed to the resolved activity, given subject,
 * title, promo text and the video URI as video/mp4, and launched through ActivityResultHandler
 * with request code 384997.
 */
package com.ixtenix.tomsmessenger.sharing.target;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.ixtenix.talkingfriends.feedback.Feedback;
import com.ixtenix.tomsmessenger.sharing.ActivityResultHandler;
import com.ixtenix.tomsmessengerfree.R;

final class ShareLaunchTask implements Runnable {

	private MediaScanClient scanner;
	private Uri uri;

	ShareLaunchTask(MediaScanClient scanner, Uri uri) {
		this.scanner = scanner;
		this.uri = uri;
	}

	@Override
	public final void run() {
		if (scanner.owner.inProgress) {
			scanner.callback.onFinish();
		} else {
			MediaScanShareTarget target = scanner.owner;
			Feedback caller = scanner.callback;
			Uri uri = this.uri;

			String emailSubject = target.getActivity().getString(
					R.string.email_subject);
			SharedPreferences prefs = target.getActivity()
					.getSharedPreferences("prefs", Context.MODE_PRIVATE);
			// The promoText preference falls back to the subject string, and newlines are removed
			// from whichever is used.
			String emailText = prefs.getString("promoText", emailSubject);
			emailText = emailText.replace("\n", "");
			Intent share = new Intent(target.getIntent());
			ResolveInfo resolveInfo = target.getResolveInfo();
			share.setClassName(resolveInfo.activityInfo.packageName,
					resolveInfo.activityInfo.name);
			// Packages whose name contains seesmic get an empty subject instead.
			if (!resolveInfo.activityInfo.packageName.contains("seesmic")) {
				share.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
			} else {
				share.putExtra(Intent.EXTRA_SUBJECT, "");
			}
			share.putExtra(Intent.EXTRA_TITLE, emailSubject);
			share.putExtra(Intent.EXTRA_TEXT, emailText);
			share.putExtra(Intent.EXTRA_STREAM, uri);
			share.setType("video/mp4");
			share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			new ActivityResultHandler(target.getStateManager(), target.getActivity())
					.startForResult(caller, share, 384997);
		}
	}

}
