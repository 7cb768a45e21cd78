/*
 * Process-wide holder for the contact set that PictureLoadTask last published. It is null until
 * then. FacebookImageSource reads it to skip reloading, and every source instance shares it.
 */
package com.ixtenix.tomsmessenger.sharing.sendto.contact.source;

public final class PendingContacts {

    private static ContactSet pendingContacts;

    public static ContactSet getPendingContacts() {
        return pendingContacts;
    }

    public static void setPendingContacts(ContactSet pendingContacts) {
        PendingContacts.pendingContacts = pendingContacts;
    }

}
