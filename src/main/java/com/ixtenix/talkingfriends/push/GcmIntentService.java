/*
 * Registers and unregisters the device with a push backend over HTTP when GCM reports a
 * registration change, and turns incoming GCM messages into a status-bar notification.
 * onRegistered adds device and app details as query parameters to the URL stored under "pnp" in
 * the "prefs" preferences. onUnregistered fills a delete-URL format instead. Both post through
 * JsonUtils and, on a reply the code reads as success, tell the static PushEventPublisher so other
 * parts of the app see the new state. onMessage needs the "short", "title" and "long" extras, then
 * either rebroadcasts the message or records a flag, depending on a "reward" extra.
 */
package com.ixtenix.talkingfriends.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.ixtenix.funnetworks.NetworkUrls;
import com.ixtenix.funnetworks.util.JsonUtils;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.tomsmessenger.Main;
import com.ixtenix.tomsmessengerfree.R;
import com.ixtenix.ui.SystemUtils;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;

public class GcmIntentService extends GCMBaseIntentService {

	/**
	 * Static so it can be set once from outside before GCM creates the service; while it is null,
	 * backend results are only logged and no event is published.
	 */
	private static PushEventPublisher pushEvents;

	public static void setPushEvents(PushEventPublisher pushEvents) {
		GcmIntentService.pushEvents = pushEvents;
	}

	/**
	 * Passes TalkingFriendsApplication.supportEmail to the GCM base class as its sender ID;
	 * GCMRegistrar.register in PushNotificationHelper and PushOptInListener is given the same
	 * value.
	 */
	public GcmIntentService() {
		super(TalkingFriendsApplication.supportEmail);
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		Log.d("GCMBaseIntentService", "GCM registration!");

		String pushSubscribeUrlFormat = context.getSharedPreferences("prefs",
				Context.MODE_PRIVATE).getString("pnp", "");
		// If "pnp" was never stored the builder starts empty and the URL begins at "?appname=".
		StringBuilder pushUrl = new StringBuilder(pushSubscribeUrlFormat);

		pushUrl.append("?appname=").append(context.getPackageName());

		pushUrl.append("&pt=");
		// StringBuilder.append of a null String writes the text "null", so a missing ID is sent as
		// an empty pt parameter instead.
		if (regId == null) {
			regId = "";
		}
		// After the token come model, OS release, language, app version, device id, time zone name
		// and tzo, the raw offset in seconds without daylight saving: a UTC+01:00 zone gives
		// 3600000 / 1000 = 3600.
		pushUrl.append(regId);

		// model
		pushUrl.append("&model=").append(
				URLEncoder.encode(android.os.Build.MODEL));

		// system version
		pushUrl.append("&os=").append(
				URLEncoder.encode(android.os.Build.VERSION.RELEASE));

		// language
		pushUrl.append("&lc=").append(Locale.getDefault().getLanguage());

		// app version
		pushUrl.append("&v=").append(
				URLEncoder.encode(SystemUtils.getAppVersion(context)));

		// udid
		pushUrl.append("&did=").append(SystemUtils.getUdid(context));

		// user time zone
		pushUrl.append("&tz=").append(
				URLEncoder.encode(TimeZone.getDefault().getDisplayName()));

		// user time zone offset in seconds
		pushUrl.append("&tzo=").append(
				TimeZone.getDefault().getRawOffset() / 1000);

		try {
			// toApps2Host gets the built URL and the isApps2Enabled flag; no body is sent, only
			// the app's user agent.
			JsonUtils.postJson(NetworkUrls.toApps2Host(pushUrl.toString(),
					NetworkUrls.isApps2Enabled(context)), null,
					TalkingFriendsApplication.getUserAgent());
		} catch (Exception e) {
			// The code treats a JSONException whose message starts with "Value OK" as the
			// backend's success reply: it logs, publishes notifications enabled and returns; any
			// other exception is logged as a failed registration.
			if (e instanceof JSONException) {
				String message = e.getMessage();
				if ((message != null) && message.startsWith("Value OK")) {
					Log.i("GCMBaseIntentService",
							"GCM successfully registered on backend");

					if (pushEvents != null) {
						pushEvents.publishNotificationsEnabled();
					}

					return;
				}
			}

			Log.e("GCMBaseIntentService", "Cannot register GCM on backend", e);
		}
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.d("GCMBaseIntentService", "GCM unregistration!");

		try {
			// The delete format goes through toApps2Host first, then String.format fills it with
			// the package name and then the device ID, so its placeholders must take them in that
			// order.
			JsonUtils.postJson(String.format(
					NetworkUrls.toApps2Host(
							TalkingFriendsApplication.pushDeleteUrlFormat,
							NetworkUrls.isApps2Enabled(context)),
					getPackageName(), SystemUtils.getUdid(context)), null,
					TalkingFriendsApplication.getUserAgent());
		} catch (Exception e) {
			// Same success test as in onRegistered; here success publishes notifications disabled.
			if (e instanceof JSONException) {
				String message = e.getMessage();
				if ((message != null) && message.startsWith("Value OK")) {
					Log.i("GCMBaseIntentService",
							"GCM successfully unregistered on backend");

					if (pushEvents != null) {
						pushEvents.publishNotificationsDisabled();
					}

					return;
				}
			}

			Log.e("GCMBaseIntentService", "Cannot unregister on backend", e);
		}
	}

	@Override
	protected void onError(Context context, String errorId) {
		// Only logs; nothing is published and no retry is made here.
		Log.e("GCMBaseIntentService", "GCM error!");
	}

	@Override
	protected void onMessage(Context context, Intent message) {
		Log.d("GCMBaseIntentService", "GCM message!");

		Bundle extras = message.getExtras();
		// The extras bundle and each of "short", "title" and "long" are required; if any is
		// missing the message is dropped after a warning, with no notification and no broadcast.
		if (extras == null) {
			Log.w("GCMBaseIntentService", "No extras");
			return;
		}

		String short_ = extras.getString("short");
		if (short_ == null) {
			Log.w("GCMBaseIntentService", "No 'short' string");
			return;
		}

		String title = extras.getString("title");
		if (title == null) {
			Log.w("GCMBaseIntentService", "No 'title' string");
			return;
		}

		String long_ = extras.getString("long");
		if (long_ == null) {
			Log.w("GCMBaseIntentService", "No 'long' string");
			return;
		}

		Intent intent = new Intent(context, Main.class);
		long when = System.currentTimeMillis();
		// Main receives the post time in milliseconds, the same value used as the notification's
		// timestamp.
		intent.putExtra("launchedViaNotification", when);
		// Request code 0 with FLAG_ONE_SHOT, so this PendingIntent can be sent only once.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_ONE_SHOT);
		// "short" becomes the ticker text, while "title" and "long" fill the expanded entry below.
		Notification notification = new Notification(R.drawable.icon, short_,
				when);
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		// Only the presence of the key matters; its value is never read.
		if (extras.containsKey("sound")) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}

		// The fixed id 1232 means a new push replaces an earlier one still shown rather than
		// adding a second.
		notification.setLatestEventInfo(context, title, long_, contentIntent);
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
				.notify(1232, notification);

		// The notification is shown either way; without a "reward" extra all message extras are
		// rebroadcast as an ACTION_MAIN intent, and with one only the gotNotification flag is set
		// in "prefs".
		if (!extras.containsKey("reward")) {
			// broadcast the message
			Intent broadcast = new Intent(Intent.ACTION_MAIN);
			broadcast.putExtras(message);
			context.sendBroadcast(broadcast);
		} else {
			SharedPreferences.Editor edit = context.getSharedPreferences("prefs",
					Context.MODE_PRIVATE).edit();
			edit.putBoolean("gotNotification", true);
			edit.commit();
		}
	}
}
