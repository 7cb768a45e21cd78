/*
 * Shows the settings screen defined in the preferences XML, removing the push-notification option
 * when it cannot apply. It fills the offer-provider list with provider names and remembers in
 * offersChanged that the choice was edited. onPause reads that flag and re-initialises Offers
 * once. Clicks handle two keys: clearing saved data, and subscribing to or unsubscribing from GCM
 * push notifications.
 */
package com.ixtenix.tomsmessenger.activity;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.ixtenix.talkingfriends.FlurryHelper;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.offers.Offers;
import com.ixtenix.tomsmessenger.sharing.sendto.contact.source.PendingContacts;
import com.ixtenix.tomsmessengerfree.R;

public class Preferences extends PreferenceActivity {

	static final String TAG = Preferences.class.getName();
	
	/**
	 * Set by onOffersChanged and cleared in onCreate and onPause.
	 */
	boolean offersChanged;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		offersChanged = false;

		addPreferencesFromResource(R.xml.preferences);
		
		// The notifications option is removed if telemetry is off, the API level is below 8, or
		// the "prefs" store has no "pnp" key. The checkbox is removed from its category, then the
		// category from the screen.
		if (!TalkingFriendsApplication.getTelemetry().isEnabled()
				|| Build.VERSION.SDK_INT < 8
				|| !getSharedPreferences("prefs", MODE_PRIVATE)
						.contains("pnp")) {
			CheckBoxPreference notificationPreference = (CheckBoxPreference) findPreference("notifications");
			PreferenceCategory prefCategory = (PreferenceCategory) findPreference("notifications_category");

			prefCategory.removePreference(notificationPreference);
			getPreferenceScreen().removePreference(prefCategory);
		}

		ListPreference lp = (ListPreference) findPreference("offerProvidersManualList");
		// The list entry may be absent from the XML, so it is configured only when found.
		if (lp != null) {
			// Entries and values are the same array, so the stored value is the provider name
			// itself.
			lp.setEntries(Offers.PROVIDER_NAMES);
			lp.setEntryValues(Offers.PROVIDER_NAMES);

			lp.setOnPreferenceChangeListener(new OffersPreferenceChangeListener(this));
		}
		
	}

	/**
	 * Static, taking the activity explicitly. It only sets the flag that onPause checks.
	 */
	static void onOffersChanged(Preferences preferences) {
		preferences.offersChanged = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		TalkingFriendsApplication.startUsageTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		TalkingFriendsApplication.stopUsageTimer();
		
		if (offersChanged) {
			// The flag is cleared before init, so several edits in one visit cause a single
			// re-initialisation at the next pause.
			offersChanged = false;
			Offers.init(getApplicationContext());
		}
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		String key = preference.getKey();

		if (key.equals("clearData")) {
			new InitThread(this).start();
			// The whole "favContactList" store is cleared and pending contacts are reset to null.
			// Only "sharingLastUsedApp" is removed from "prefs", so keys such as "pnp" survive.
			SharedPreferences sp = getSharedPreferences("favContactList",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.clear();
			editor.commit();
			PendingContacts.setPendingContacts(null);
			SharedPreferences sharingPrefs = getSharedPreferences("prefs", MODE_PRIVATE);
			SharedPreferences.Editor sharingPrefsEditor = sharingPrefs.edit();
			sharingPrefsEditor.remove("sharingLastUsedApp");
			sharingPrefsEditor.commit();
			Toast.makeText(this, getResources().getString(R.string.clear_toast), Toast.LENGTH_SHORT)
					.show();
		} else if (key.equals("notifications")) {
			CheckBoxPreference cb = (CheckBoxPreference) preference;
			// By the time this click reaches the activity, the checkbox already holds its new
			// state. Checked registers with GCM using supportEmail as the sender; unchecked
			// unregisters. Each choice is logged.
			if (cb.isChecked()) {
				GCMRegistrar.register(getApplicationContext(),
						TalkingFriendsApplication.supportEmail);
				FlurryHelper.logEvent("PushNotifications", "subscribed", "yes");
			} else {
				GCMRegistrar.unregister(getApplicationContext());
				FlurryHelper.logEvent("PushNotifications", "subscribed", "no");
			}
		}
		// Every click is reported as handled, whatever its key.
		return true;
	}

}
