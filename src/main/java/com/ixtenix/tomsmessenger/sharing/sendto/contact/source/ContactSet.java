/*
 * Holds a fixed set of contacts. Each constructor copies into its own HashSet, which drops
 * contacts equal under Contact's equals. getContacts returns a read-only view. Nothing in the
 * class changes the set after construction.
 */
package com.ixtenix.tomsmessenger.sharing.sendto.contact.source;

import com.ixtenix.tomsmessenger.sharing.sendto.contact.Contact;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class ContactSet {

    private final Set<Contact> contacts;

    public ContactSet() {
        contacts = new HashSet<Contact>();
    }

    public ContactSet(Collection<Contact> other) {
        contacts = new HashSet<Contact>(other);
    }

    public Collection<Contact> getContacts() {
        return Collections.unmodifiableSet(contacts);
    }
}
