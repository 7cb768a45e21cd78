package com.ixtenix.talkingfriends.push;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * Hands GCM intents to the app's GcmIntentService.
 */
public class GcmReceiver extends GCMBroadcastReceiver {

	/**
	 * The service is named by its class, so a rename or move of GcmIntentService follows.
	 */
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return GcmIntentService.class.getName();
	}
}
