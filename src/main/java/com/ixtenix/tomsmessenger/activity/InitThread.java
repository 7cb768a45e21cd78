/*
 * Runs the audio engine's initialisation with the given preferences off the calling thread; any
 * exception is logged under the preferences tag and the thread then ends.
 */
package com.ixtenix.tomsmessenger.activity;

import android.util.Log;

import com.ixtenix.talkingfriends.TalkingFriendsApplication;

final class InitThread extends Thread {

	private Preferences preferences;

	InitThread(final Preferences prefs) {
		super();
		this.preferences = prefs;
	}

	public final void run() {
		try {
			TalkingFriendsApplication.getAudioEngine().init(preferences);
		} catch (Exception ee) {
			Log.w(Preferences.TAG, ee.getMessage(), ee);
		}
	}

}
