package com.ixtenix.tomsmessenger.sharing.sendto.contact.source;

import com.ixtenix.tomsmessenger.sharing.sendto.contact.Contact;

import java.util.SortedSet;
import java.util.TreeSet;

final class PrefetchThread extends Thread {

    private FacebookImageSource owner;

    PrefetchThread(FacebookImageSource owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        ContactNameComparator comparator = new ContactNameComparator();
        SortedSet<Contact> sortedContacts = new TreeSet<Contact>(comparator);
        // Needs PendingContacts to be set, which holds because it is started only after
        // publishing. Contacts with equal display names collapse to one, so only one of them is
        // prefetched.
        sortedContacts.addAll(PendingContacts.getPendingContacts().getContacts());
        // preload the contacts alphabetically
        for (Contact contact : sortedContacts) {

            // skip contacts without a picture URL
            if (FacebookImageSource.toPictureUrl(contact) == null) {
                continue;
            }

            // load the bitmap drawable only when no drawable could be loaded
            if (owner.loadDrawable(contact) == null) {
                owner.loadBitmapDrawable(contact);
            }
        }
    }
}
