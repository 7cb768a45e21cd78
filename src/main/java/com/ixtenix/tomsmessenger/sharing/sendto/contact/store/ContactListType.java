/*
 * Captures the generic type LinkedList<Contact> at runtime through TypeToken, so Gson can build
 * Contact elements.
 */
package com.ixtenix.tomsmessenger.sharing.sendto.contact.store;

import com.google.gson.reflect.TypeToken;
import com.ixtenix.tomsmessenger.sharing.sendto.contact.Contact;

import java.util.LinkedList;

final class ContactListType extends TypeToken<LinkedList<Contact>> {
}
