/*
 * Orders contacts by display name with the default locale's Collator, so the order follows that
 * language's rules rather than raw character codes. In a TreeSet, two contacts whose names collate
 * as equal keep only one entry.
 */
package com.ixtenix.tomsmessenger.sharing.sendto.contact.source;

import com.ixtenix.tomsmessenger.sharing.sendto.contact.Contact;

import java.text.Collator;
import java.util.Comparator;

final class ContactNameComparator implements Comparator {

    @Override
    public int compare(Object first, Object second) {
        Contact firstContact = (Contact) first;
        Contact secondContact = (Contact) second;

        Collator collator = Collator.getInstance();

        return collator.compare(
                firstContact.getDisplayName(), 
                secondContact.getDisplayName());
    }
}
