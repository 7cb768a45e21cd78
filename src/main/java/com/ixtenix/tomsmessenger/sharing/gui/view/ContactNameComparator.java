/*
 * Orders Contact objects by display name with the default-locale Collator, so sorting follows that
 * locale's alphabet rules rather than raw character codes.
 */
package com.ixtenix.tomsmessenger.sharing.gui.view;

import com.ixtenix.tomsmessenger.sharing.sendto.contact.Contact;

import java.text.Collator;
import java.util.Comparator;

final class ContactNameComparator implements Comparator {
    @Override
    public final int compare(Object lhs, Object rhs) {
        // This is a raw Comparator, so any element that is not a Contact throws ClassCastException
        // here.
        Contact contact1 = (Contact) lhs;
        Contact contact2 = (Contact) rhs;

        return Collator.getInstance().compare(contact1.getDisplayName(),
                contact2.getDisplayName());
    }
}
