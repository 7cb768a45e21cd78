/*
 * Handles the accept button: starts GCM registration, whose outcome later reaches
 * GcmIntentService.onRegistered. It stores notifications as true in notificationsPrefs and
 * askedNotifications as true in prefs, logs a "subscribed yes" analytics event, then calls
 * onPositive.
 */
package com.ixtenix.talkingfriends.push;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.google.android.gcm.GCMRegistrar;
import com.ixtenix.talkingfriends.FlurryHelper;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.gui.dialog.ChoiceCallback;

final class PushOptInListener implements DialogInterface.OnClickListener {

	private PushNotificationHelper helper;
	private SharedPreferences notificationsPrefs;
	private SharedPreferences prefs;
	private ChoiceCallback callback;

	PushOptInListener(PushNotificationHelper helper,
			SharedPreferences notificationsPrefs, SharedPreferences prefs,
			ChoiceCallback callback) {
		super();

		this.helper = helper;
		this.notificationsPrefs = notificationsPrefs;
		this.prefs = prefs;
		this.callback = callback;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Same sender value as the service constructor; register returns at once, before the
		// backend is contacted.
		GCMRegistrar.register(helper.mainProxy,
				TalkingFriendsApplication.supportEmail);

		SharedPreferences.Editor edit = notificationsPrefs.edit();
		edit.putBoolean("notifications", true);
		edit.commit();
		SharedPreferences.Editor edit2 = prefs.edit();
		edit2.putBoolean("askedNotifications", true);
		edit2.commit();

		FlurryHelper.logEvent("PushNotifications", "subscribed", "yes");

		if (callback != null) {
			callback.onPositive();
		}
	}

}
