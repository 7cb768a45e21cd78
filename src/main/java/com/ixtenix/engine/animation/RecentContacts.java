/*
 * Keeps a most-recent-first list of contacts, capped at maxSize (3), and persists it through
 * ContactListStore under storeKey. addRecent moves an existing contact to the front, using the
 * contact's equals, and trims the oldest entry. selectContact adds the contact, saves the list,
 * and then marks the contact as selected. The no-argument constructor sets no fields.
 */
package com.ixtenix.engine.animation;

import android.content.Context;

import com.ixtenix.tomsmessenger.sharing.sendto.contact.Contact;
import com.ixtenix.tomsmessenger.sharing.sendto.contact.store.ContactListStore;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.springframework.util.Assert;

public abstract class RecentContacts {

    private String storeKey;
    private LinkedList<Contact> recent;
    private int maxSize;
    private Contact selected;
    private ContactListStore store;

    public RecentContacts(Context context, String storeKey) {
        this.maxSize = 3;
        this.storeKey = storeKey;
        this.store = new ContactListStore(context);
        this.recent = new LinkedList<Contact>();
    }

    public RecentContacts() {
    }

    public void selectContact(Contact contact) {
        addRecent(contact);
        saveRecent();
        setSelectedContact(contact);
    }

    public void addRecent(Contact contact) {
        Assert.notNull(contact, "contact must not be null");
        int index = recent.indexOf(contact);
        if(index != -1) {
            recent.remove(contact);
        }

        recent.addFirst(contact);

        if(recent.size() > getMaxSize()) {
            recent.removeLast();
        }
    }

    public void loadRecent() {
        LinkedList<Contact> recentList = getStore().loadContactList(storeKey);
        if(recentList != null) {
            // The stored list is reversed and each contact is added at the front, which restores
            // the stored order. With five stored entries A to E, only A, B, C remain. Null entries
            // are skipped.
            Collections.reverse(recentList);
            for (Contact contact : recentList) {
                if(contact != null) {
                    addRecent(contact);
                }
            }
        }
    }

    public void saveRecent() {
        getStore().saveContactList(storeKey, recent);
    }

    public List<Contact> getRecent() {
        return recent;
    }

    public Contact getSelectedContact() {
        return selected;
    }

    public void setSelectedContact(Contact selectedContact) {
        this.selected = selectedContact;
    }

    public ContactListStore getStore() {
        return store;
    }

    public int getMaxSize() {
        return maxSize;
    }
}
