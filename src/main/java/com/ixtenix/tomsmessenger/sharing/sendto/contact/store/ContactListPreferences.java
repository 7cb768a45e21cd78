/*
 * Adds no behaviour; it passes the context and mode string to the RecentContacts constructor.
 */
package com.ixtenix.tomsmessenger.sharing.sendto.contact.store;

import android.content.Context;

import com.ixtenix.engine.animation.RecentContacts;

public final class ContactListPreferences extends RecentContacts {

    public ContactListPreferences(Context context, String mode) {
        super(context, mode);
    }
}
