package com.ixtenix.tomsmessenger.activity;

import android.preference.Preference;
import android.util.Log;

/**
 * Forwards every change of the offers preference to the owning Preferences screen and always lets
 * the new value be stored.
 */
final class OffersPreferenceChangeListener implements Preference.OnPreferenceChangeListener {

	/**
	 * Prefs to receive updates.
	 */
	private Preferences preferences;

	/**
	 * Creates new preference change listener.
	 * 
	 * @param prefs
	 *            Prefs to receive updates.
	 */
	OffersPreferenceChangeListener(final Preferences prefs) {
		this.preferences = prefs;
	}

	public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
		Log.d(Preferences.TAG, "OFFERS PROVIDER: " + newValue);

		Preferences.onOffersChanged(preferences);

		// Returning true accepts the change, so the preference is persisted.
		return true;
	}

}
