/*
 * Stores named contact lists as JSON strings in the private SharedPreferences file favContactList.
 * saveContactList serialises a collection with Gson under a key, and loadContactList reads that
 * key back as a LinkedList. Saving again under the same key replaces the earlier list.
 */
package com.ixtenix.tomsmessenger.sharing.sendto.contact.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ixtenix.tomsmessenger.sharing.sendto.contact.Contact;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.LinkedList;

public final class ContactListStore {

    private final Context context;
    private final Gson gson;

    public ContactListStore(Context context) {
        this.context = context;
        gson = new Gson();
    }

    public void saveContactList(String key, Collection<Contact> contacts) {
        SharedPreferences pref = context.getSharedPreferences("favContactList", Context.MODE_PRIVATE);
        String jsonString = gson.toJson(contacts);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, jsonString);
        // commit writes synchronously, so the calling thread waits until the preferences are
        // stored.
        editor.commit();
    }

    public LinkedList<Contact> loadContactList(String key) {
        SharedPreferences pref = context.getSharedPreferences("favContactList", Context.MODE_PRIVATE);

        String contactList = pref.getString(key, null);

        // A key that was never saved gives null, not an empty list.
        if (contactList != null) {
            // The token carries the element type, so Gson builds Contact objects instead of
            // generic maps.
            Type type = new ContactListType().getType();
            return gson.fromJson(contactList, type);
        }
        return null;
    }
}
