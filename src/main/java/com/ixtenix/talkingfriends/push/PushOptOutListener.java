/*
 * Handles the decline button: asks GCM to unregister, which ends in
 * GcmIntentService.onUnregistered telling the backend. It stores notifications as false, logs
 * "subscribed no" and calls onNegative.
 */
package com.ixtenix.talkingfriends.push;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.google.android.gcm.GCMRegistrar;
import com.ixtenix.talkingfriends.FlurryHelper;
import com.ixtenix.talkingfriends.gui.dialog.ChoiceCallback;

final class PushOptOutListener implements DialogInterface.OnClickListener {

	private PushNotificationHelper helper;
	private SharedPreferences notificationsPrefs;
	private SharedPreferences prefs;
	private ChoiceCallback callback;

	PushOptOutListener(PushNotificationHelper helper,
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
		GCMRegistrar.unregister(helper.mainProxy);

		SharedPreferences.Editor edit = notificationsPrefs.edit();
		edit.putBoolean("notifications", false);
		edit.commit();

		SharedPreferences.Editor edit2 = prefs.edit();
		// askedNotifications is set here too, which keeps createNotificationDialog from offering
		// the dialog again while notifications stays false.
		edit2.putBoolean("askedNotifications", true);
		edit2.commit();

		FlurryHelper.logEvent("PushNotifications", "subscribed", "no");

		if (callback != null) {
			callback.onNegative();
		}
	}

}
