package com.ixtenix.talkingfriends.gui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.tomsmessengerfree.R;

/**
 * Decides when the promo and rate dialogs may appear, using an in-memory count and stored
 * timestamps. shouldShow and recordAnswer share the promoDialog preference file and showCount, so
 * the gate closes only after answers are recorded on the instance built with the MainProxy
 * constructor. createRateDialog keeps its own count and timestamp in prefs.
 */
public final class PromoGate {

	private int showCount;
	private MainProxy main;
	
	public PromoGate() {};
	
	public PromoGate(MainProxy main) {
		this.showCount = 0;
		this.main = main;
	}
	
	/**
	 * With sharing enabled it always returns true. Otherwise it refuses after any answer recorded
	 * by this instance, or within 36 hours of the stored answer time, since 60*60*36000 ms is
	 * 129,600,000 ms.
	 */
	public boolean shouldShow() {
		
		if (!TalkingFriendsApplication.isSharingEnabled()) {
			if (this.showCount > 0) {
				return false;
			}
			SharedPreferences sp = main.getSharedPreferences("promoDialog", Context.MODE_PRIVATE);
			long lastAnsweredAt = sp.getLong("nAnswered", 0);
			long now = System.currentTimeMillis();
			if ((now - lastAnsweredAt) < (60 * 60 * 36000)) {
				return false;
			}
		}
		
		return true;
	}
	
	public static Dialog createRateDialog(final Activity activity, final ChoiceCallback callback) {
		
		if (TalkingFriendsApplication.isChildMode()) {
			return null;
		}
		
		if (!TalkingFriendsApplication.getTelemetry().isEnabled()) {
			return null;
		}
		
		SharedPreferences sp = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		
		int displayedCount = sp.getInt("rateDialogDisplayedCount", 0);
		long lastTimestamp = sp.getLong("rateDialogLastDisplayedTimestamp", 0);
		long now = System.currentTimeMillis();
		
		//last interval in milliseconds
		long interval = now - lastTimestamp;
		
		// show again after 5 minutes when sharing is enabled, otherwise after 5 days
		long minimumAllowedTime = TalkingFriendsApplication.isSharingEnabled() ? 300000 : 60 * 60 * 1000 * 24 * 5;
		
		// displayed max 3 times
		if (displayedCount >= 3 || (interval < minimumAllowedTime)) {
			return null;
		}
		
		// The display is counted and stamped before the dialog is built, so each non-null return
		// uses up one of the three allowed displays even if the caller never shows it. Example:
		// count 2, last shown six days ago and sharing off gives 6 days >= 5 days, so a dialog is
		// returned and the count becomes 3, blocking all later calls.
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("rateDialogDisplayedCount", ++displayedCount);
		editor.putLong("rateDialogLastDisplayedTimestamp", System.currentTimeMillis());
		editor.commit();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setTitle(activity.getResources().getString(R.string.rate_title));
		builder.setMessage(activity.getResources().getString(R.string.rate_message));

		builder.setPositiveButton(activity.getResources().getString(R.string.rate_yes), new RateYesListener(activity, callback));
		builder.setNegativeButton(activity.getResources().getString(R.string.rate_no), new RateNoListener(callback));

		// prevent dialog from being closed by the Back button, can only be closed by
		// pressing one of the two rating buttons
		builder.setCancelable(false);
		builder.setOnCancelListener(new RateCancelListener(callback));


		return builder.create();
	
	}

	
	/**
	 * Stores the current time under nAnswered, which shouldShow reads as the last-answer time.
	 */
	public void recordAnswer() {
		
		showCount++;
		long now = System.currentTimeMillis();
		
		SharedPreferences sp = main.getSharedPreferences("promoDialog", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("nAnswered", now);
		editor.commit();
		
	}
	
}
