/*
 * Decides when to refresh GCM registration and when to offer the push opt-in dialog, reading two
 * preference files. The file named by mainProxy.getPreferencesName() holds "notifications" and
 * "childMode", while "prefs" holds "pnp", "askedNotifications" and "notificationsRegistrationTs".
 * registerIfStale re-registers at most once a week. createNotificationDialog builds a dialog whose
 * two buttons and cancel action go to PushOptInListener, PushOptOutListener and
 * PushCancelListener.
 */
package com.ixtenix.talkingfriends.push;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gcm.GCMRegistrar;
import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.gui.dialog.ChoiceCallback;
import com.ixtenix.tomsmessengerfree.R;

public final class PushNotificationHelper {

	/**
	 * Package-private so the listeners can pass mainProxy to GCMRegistrar.
	 */
	final MainProxy mainProxy;

	public PushNotificationHelper(MainProxy mainProxy) {
		super();
		this.mainProxy = mainProxy;
	}

	public final void registerIfStale() {
		SharedPreferences prefs = mainProxy.getSharedPreferences(
				mainProxy.getPreferencesName(), Context.MODE_PRIVATE);

		// Acts only when telemetry is on, the API level is at least 8, the user has opted in, and
		// a "pnp" URL is stored.
		if (TalkingFriendsApplication.getTelemetry().isEnabled()
				&& android.os.Build.VERSION.SDK_INT >= 8
				&& prefs.getBoolean("notifications", false)
				&& mainProxy.getSharedPreferences("prefs",
						Context.MODE_PRIVATE).contains("pnp")) {
			long now = System.currentTimeMillis();

			// re-register at most once a week
			long lastChecked = mainProxy.getSharedPreferences("prefs",
					Context.MODE_PRIVATE).getLong(
					"notificationsRegistrationTs", 0);
			// A missing stamp reads as 0, so the first pass only records the current time;
			// registration happens a week after that at the earliest.
			if (lastChecked > 0) {
				// 1000*60*60*24*7 = 604,800,000 ms, which fits in int before widening; a stamp 10
				// days old gives 864,000,000 and triggers register.
				long millisPerWeek = 1000 * 60 * 60 * 24 * 7;
				long timePassed = now - lastChecked;
				if (timePassed >= millisPerWeek) {

					GCMRegistrar.register(mainProxy,
							TalkingFriendsApplication.supportEmail);
					// The stamp is written right after register is called, not after the backend
					// answers.
					mainProxy.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
							.putLong("notificationsRegistrationTs", now).commit();
				}
			} else {
				SharedPreferences.Editor edit2 = mainProxy.getSharedPreferences("prefs",
						Context.MODE_PRIVATE).edit();
				edit2.putLong("notificationsRegistrationTs",
						System.currentTimeMillis());
				edit2.commit();
			}
		}
	}

	public final Dialog createNotificationDialog(ChoiceCallback callback) {
		return createNotificationDialog(callback, true);
	}

	public final Dialog createNotificationDialog(ChoiceCallback callback,
			boolean checkConditions) {
		if (checkConditions) {
			SharedPreferences prefs = mainProxy.getSharedPreferences(
					mainProxy.getPreferencesName(), Context.MODE_PRIVATE);

			// Returns null, which callers must handle, unless all hold: telemetry on, API 8 or
			// higher, "notifications" either unset or false with "askedNotifications" never set,
			// "pnp" stored, and childMode off.
			if (false == (TalkingFriendsApplication.getTelemetry().isEnabled()
					&& android.os.Build.VERSION.SDK_INT >= 8
					&& ((false == prefs.contains("notifications")) || (false == (prefs
							.getBoolean("notifications", false) || mainProxy
							.getSharedPreferences("prefs", Context.MODE_PRIVATE)
							.contains("askedNotifications")))) && mainProxy
					.getSharedPreferences("prefs", Context.MODE_PRIVATE)
					.contains("pnp") && (false == prefs.getBoolean("childMode", false)))) {
				return null;
			}
		}

		final SharedPreferences prefs = mainProxy.getSharedPreferences(
				mainProxy.getPreferencesName(), Context.MODE_PRIVATE);
		// prefs2 ("prefs") becomes the listeners' prefs field, and prefs becomes their
		// notificationsPrefs.
		final SharedPreferences prefs2 = mainProxy.getSharedPreferences(
				"prefs", Context.MODE_PRIVATE);

		AlertDialog.Builder builder = new AlertDialog.Builder(mainProxy);
		builder.setMessage(mainProxy.getString(R.string.notifications_dialog));
		builder.setTitle(mainProxy.getString(R.string.notifications_dialog_title));
		builder.setPositiveButton(mainProxy.getString(R.string.ok),
				new PushOptInListener(this, prefs, prefs2, callback));
		builder.setNegativeButton(mainProxy.getString(R.string.dont_allow),
				new PushOptOutListener(this, prefs, prefs2, callback));
		builder.setOnCancelListener(new PushCancelListener(callback));
		return builder.create();
	}

}
