/*
 * Builds the newsletter-subscribe and promo-video dialogs and records the user's answers in
 * preference files. createPromoDialog tries the subscribe dialog first and falls back to the promo
 * dialog only when the subscribe checks decline. The prefs file holds the subscription email, the
 * subscribed flag and the promo URL, text and click URL. The newsletter file holds the ask count
 * and last-ask time, and promoVideo marks each answered promo URL. recordSubscribeResult and
 * handlePromoResponse write the values those checks read back.
 */
package com.ixtenix.talkingfriends.gui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.ixtenix.funnetworks.util.IntentHelper;
import com.ixtenix.talkingfriends.FlurryHelper;
import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.tomsmessengerfree.R;
import com.ixtenix.ui.SystemUtils;

import org.springframework.util.Assert;

public class PromoDialogs {

	private static final String LOG_TAG = PromoDialogs.class.getName();

	/**
	 * Serves as the Context for every preference file, string resource, dialog builder and started
	 * activity here.
	 */
	final MainProxy proxy;

	public PromoDialogs(MainProxy proxy) {
		this.proxy = proxy;
	}

	/**
	 * Returns null when neither dialog qualifies. The subscribe dialog needs child mode off, a
	 * stored subscriptionEmail, subscribed not equal to the string true, fewer than two prior
	 * asks, and at least 48 hours since the last ask. Failing that, the promo dialog needs a
	 * promoVideoUrl, child mode off, network access, and that URL not yet answered.
	 */
	public Dialog createPromoDialog(String context, ChoiceCallback callback) {

		// minimum time between two newsletter questions: 48 hours
		long delaysOfInactivity = 172800000L;

		Assert.isTrue(delaysOfInactivity > 0L);
		
		Dialog dialog;

		SharedPreferences sharedPreferences = proxy.getSharedPreferences("prefs",
				Context.MODE_PRIVATE);

		SharedPreferences p = proxy.getSharedPreferences(proxy.getPreferencesName(), Context.MODE_PRIVATE);
		boolean isChildMode = p.getBoolean("childMode", false);
		if (isChildMode) {
			dialog = null;
		} else if (!sharedPreferences.contains("subscriptionEmail")) {
			dialog = null;
		} else if (sharedPreferences.getString("subscribed", "false").equals("true")) {
			dialog = null;
		} else {

			SharedPreferences sharedPreferences_newsletter = proxy.getSharedPreferences(
					"newsletter", Context.MODE_PRIVATE);
			int newsletterAsked = sharedPreferences_newsletter.getInt(
					"nAsked", 0);
			// Example: nAsked 1 with lastAsked 50 hours ago passes both checks; once that answer
			// is recorded, nAsked becomes 2 and this branch blocks further asks.
			if (newsletterAsked >= 2) {
				dialog = null;
			} else {
				long lastAskedLong = sharedPreferences_newsletter.getLong(
						"lastAsked", 0);
				long now = System.currentTimeMillis();
				// A lastAsked of 0 (never asked) makes the difference huge, so the check passes; a
				// clock set earlier than lastAsked gives a negative difference and suppresses the
				// dialog.
				if ((now - lastAskedLong) < delaysOfInactivity) {
					dialog = null;
				} else {
					dialog = createSubscribeDialog(context, true, callback);
				}
			}
		}
		
		if (dialog == null) {
			
			String promoUrl = sharedPreferences.getString("promoVideoUrl", null);
			if (promoUrl == null) {
				return null;
			}

			SharedPreferences p2 = proxy.getSharedPreferences(proxy.getPreferencesName(), Context.MODE_PRIVATE);
			boolean isChildMode2 = p2.getBoolean("childMode", false);
			if (isChildMode2) {
				return null;
			}

			if (!SystemUtils.isNetworkAvailable(proxy)) {
				return null;
			}

			// Retrieve shared preferences values.
			SharedPreferences sharedPreferences2 = proxy.getSharedPreferences(
					"promoVideo", Context.MODE_PRIVATE);

			// handlePromoResponse stores true under the URL string itself, so each distinct promo
			// URL is offered until it has been answered once.
			if (sharedPreferences2.getBoolean(promoUrl, false)) {
				return null;
			}

			SharedPreferences promoPreferences = proxy.getSharedPreferences("prefs",
					Context.MODE_PRIVATE);

			// Read URL from shared preferences.
			String promoVideoURL = promoPreferences
					.getString("promoVideoUrl", null);
			if (promoVideoURL == null) {
				return null;
			}

			// Create alert dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(proxy);

			// Set dialog properties.
			builder.setMessage(promoPreferences.getString("promoVideoText", ""));
			builder.setPositiveButton(proxy.getString(R.string.yes),
					new YesClickListener(this, callback));
			builder.setNegativeButton(proxy.getString(R.string.no),
					new NoClickListener(this, callback));
			builder.setOnCancelListener(new DismissListener(callback));

			// Create dialog and add show listener.
			dialog = builder.create();
			dialog.setOnShowListener(new PromoImpressionListener(this));
		}

		return dialog;
	}
	

	/**
	 * Creates and returns email subscription dialog.
	 *  @param shouldRecordAsked whether record action asked question
	 */
	public Dialog createSubscribeDialog(String source, boolean shouldRecordAsked, ChoiceCallback callback) {

		AlertDialog dialog;
		
		SharedPreferences prefs = proxy.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		if (!prefs.contains("subscriptionEmail")) {
			dialog = null;
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(proxy);
	
			builder.setMessage(this.proxy.getString(R.string.subscribe_dialog));
			builder.setTitle(this.proxy.getString(R.string.subscribe_dialog_title));
			
			long now = System.currentTimeMillis();

			builder.setPositiveButton(this.proxy.getString(R.string.yes), new ConfirmYesClickListener(this, now, source, shouldRecordAsked, callback));
	
			builder.setNegativeButton(this.proxy.getString(R.string.no), new ConfirmNoClickListener(this, now, source, shouldRecordAsked, callback));
			
			builder.setOnCancelListener(new CancelListener2(callback));
	
			dialog = builder.create();
			
		}

		return dialog;
	}
	

	/**
	 * Yes composes an email to the stored subscriptionEmail, or to an empty address if none is
	 * stored; a missing mail handler is only logged. Both answers log an event whose label gets
	 * the source appended after a space when source is non-null, e.g. "no menu".
	 */
	protected void recordSubscribeResult(boolean subscribe, long now, String source, boolean shouldRecordAsked) {
		if (subscribe) {

			
			SharedPreferences prefs = proxy.getSharedPreferences("prefs",
					Context.MODE_PRIVATE);
			
			FlurryHelper.logEvent("SubscribeToNewsletter", "subscribeMenu", "subscribe" + (source == null ? "" : (" " + source)));
			String email = prefs.getString("subscriptionEmail", "");

			String subject = this.proxy.getString(R.string.subscribe_title);
			
			String udid = SystemUtils.getUdid(proxy);
			String hash = SystemUtils.sha1Hex(TalkingFriendsApplication.secretKey + udid);

			// The body's placeholder is filled with suffix followed by the SHA-1 hex of secretKey
			// concatenated with the device id.
			String body = String.format(this.proxy.getString(R.string.subscribe_body), TalkingFriendsApplication.suffix + hash);

			try {
				IntentHelper.sendMail(this.proxy, email, subject, body);
			} catch (ActivityNotFoundException e) {
				Log.e(LOG_TAG, "Cannot send email", e);
			}

		} else {
			FlurryHelper.logEvent("SubscribeToNewsletter", "subscribeMenu",
					"no" + (source == null ? "" : (" " + source)));
		}
			
		// Counts the ask whether the answer was yes or no; e.g. nAsked 0 becomes 1, with lastAsked
		// set to the time passed in.
		if (shouldRecordAsked) {

			SharedPreferences sharedPreferences_newsletter = proxy.getSharedPreferences("newsletter", Context.MODE_PRIVATE);
			int newsletterAsked = sharedPreferences_newsletter.getInt(
					"nAsked", 0);
			SharedPreferences.Editor edit = sharedPreferences_newsletter.edit();
			edit.putInt("nAsked", newsletterAsked + 1);
			edit.putLong("lastAsked", now);
			edit.commit();

		}

	}

	/**
	 * Does nothing when promoVideoUrl is absent. Otherwise it logs the answer, opens the link on
	 * acceptance, and in both cases marks the URL as answered.
	 */
	protected void handlePromoResponse(boolean accepted) {

		SharedPreferences promoPreferences = proxy.getSharedPreferences(
				"prefs", Context.MODE_PRIVATE);

		String url = promoPreferences.getString("promoVideoUrl", null);
		if (url != null) {
			if (accepted) {
				FlurryHelper.logEvent("PromoUrl", "accepted", "yes", "url",
						promoPreferences.getString("promoVideoUrl", ""));

				// Opens promoVideoClickUrl if set, else the video URL itself; a missing handler
				// is logged.
				try {
					proxy.startActivity(new Intent("android.intent.action.VIEW",
							Uri.parse(promoPreferences.getString(
									"promoVideoClickUrl",
									promoPreferences.getString("promoVideoUrl",
											"")))));
				} catch (ActivityNotFoundException e) {
					Log.e(LOG_TAG, "Cannot open promo url", e);
				}
			} else {
				FlurryHelper.logEvent("PromoUrl", "accepted", "no");
			}

			// This URL-keyed flag is what createPromoDialog checks before offering the same promo
			// again.
			SharedPreferences.Editor edit = proxy.getSharedPreferences("promoVideo",
					Context.MODE_PRIVATE).edit();
			edit.putBoolean(url, true);
			edit.commit();
		}

	}

}
