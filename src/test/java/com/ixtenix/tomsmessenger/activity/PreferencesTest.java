/*
 * Checks that the "clearData" preference empties the favourite contact list, removes the last used
 * sharing app from "prefs" and clears the pending contacts. Each of the three is filled before the
 * click, so an empty result shows the click cleared it.
 */
package com.ixtenix.tomsmessenger.activity;

import android.content.SharedPreferences;

import com.ixtenix.tomsmessenger.sharing.sendto.contact.source.ContactSet;
import com.ixtenix.tomsmessenger.sharing.sendto.contact.source.PendingContacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void clearDataClearsFavouriteContactsPendingContactsAndLastUsedApp() {
        Preferences preferences = Robolectric.buildActivity(Preferences.class).setup().get();
        SharedPreferences favourites = preferences.getSharedPreferences("favContactList", 0);
        favourites.edit().putString("sms", "[{\"name\":\"Ann\"}]").commit();
        preferences.getSharedPreferences("prefs", 0).edit().putString("sharingLastUsedApp", "mail").commit();
        // An empty ContactSet is still non-null, so the later null check shows the click cleared
        // it.
        PendingContacts.setPendingContacts(new ContactSet());

        // onPreferenceTreeClick returns true when the click was handled.
        assertTrue(preferences.onPreferenceTreeClick(preferences.getPreferenceScreen(), preferences.findPreference("clearData")));

        assertTrue(favourites.getAll().isEmpty());
        assertFalse(preferences.getSharedPreferences("prefs", 0).contains("sharingLastUsedApp"));
        assertNull(PendingContacts.getPendingContacts());
    }
}
