/*
 * Runs on the UI thread after the media scan and launches the chosen app with the scanned video
 * attached. When the target's inProgress flag is set, it skips the launch and the callback only
 * gets onFinish.
 */
package com.ixtenix.tomsmessenger.sharing.sendto;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.ixtenix.talkingfriends.feedback.Feedback;
import com.ixtenix.tomsmessenger.sharing.ActivityResultHandler;
import com.ixtenix.tomsmessengerfree.R;

final class SendIntentRunnable implements Runnable {

	private MediaScanClient client;
	private Uri dataUri;

	SendIntentRunnable(MediaScanClient client, Uri dataUri) {
		this.client = client;
		this.dataUri = dataUri;
	}

	@Override
	public final void run() {
		if (client.target.inProgress) {
			// discard request, we are being canceled
			client.callback.onFinish();
		} else {
			sendIntent(client.target, client.callback, dataUri);
		}
	}

	private static void sendIntent(MediaScanTarget target, Feedback callback, Uri dataUri) {
		// build intent
		String subject = target.getActivity().getString(R.string.email_subject);
		// Copies the target's base intent, so the extras below are set on the copy.
		Intent intent = new Intent(target.getIntent());
		SharedPreferences preferences = target.getActivity().getSharedPreferences("prefs", 0);
		// The promoText preference supplies the text; when it is missing, the email subject string
		// is used as the text as well.
		String defaultText = preferences.getString("promoText", subject);
		// Newlines are removed, so "a\nb" becomes "ab".
		String text = defaultText.replace("\n", "");

		ResolveInfo info = target.getResolveInfo();
		// Aims the intent at the exact activity from the target's ResolveInfo, so no chooser is
		// shown.
		intent.setClassName(info.activityInfo.packageName,
				info.activityInfo.name);

		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TITLE, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.putExtra(Intent.EXTRA_STREAM, dataUri);
		intent.setType("video/mp4");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

		// start intent
		new ActivityResultHandler(target.getStateManager(), target.getActivity())
				.startForResult(callback, intent, 383997);
	}

}
