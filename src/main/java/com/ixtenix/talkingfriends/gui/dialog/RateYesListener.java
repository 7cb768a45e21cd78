/*
 * Handles the rate dialog's accept button: it logs the yes event and opens the application's
 * market URL with an ACTION_VIEW intent started from the stored activity. It then calls onPositive
 * when a callback is present.
 */
package com.ixtenix.talkingfriends.gui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ixtenix.talkingfriends.FlurryHelper;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;

final class RateYesListener implements android.content.DialogInterface.OnClickListener {

	private Activity activity;
	private ChoiceCallback callback;

	RateYesListener(Activity activity, ChoiceCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		FlurryHelper.logEvent("RateAppOnAppStore", "userWillRate", "yes");

		Uri uri = Uri.parse(TalkingFriendsApplication.getInstance().getMarketUrl());
		Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW).setData(uri);
		// onPositive runs only after startActivity returns normally.
		activity.startActivity(myAppLinkToMarket);
		if (callback != null) {
			callback.onPositive();
		}
	}
	
}
