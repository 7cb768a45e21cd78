package com.ixtenix.tomsmessenger.sharing.sendto.contact;

/**
 * A recipient: id is the chat user id or the phone contact's lookup key, address the chat address
 * or the phone number. Stored as JSON in the recent contacts list.
 */
public final class Contact {

    private String id;
    private String displayName;
    private String address;

    public Contact(String id, String displayName, String address) {
        this.id = id;
        this.displayName = displayName;
        this.address = address;
    }

    public String getId() {
        return id;
    }

    /** A contact without a name shows its address, so sorting by name always has a value. */
    public String getDisplayName() {
        return displayName != null ? displayName : address;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Contact)) {
            return false;
        }
        Contact other = (Contact) o;
        // Compares the raw name, not the fallback, so a nameless contact differs from one named as
        // its address.
        return eq(id, other.id) && eq(displayName, other.displayName) && eq(address, other.address);
    }

    private static boolean eq(Object a, Object b) {
        // Null-safe: two nulls are equal, a null and a value are not.
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // The same three fields as equals; Arrays.hashCode takes nulls.
        return java.util.Arrays.hashCode(new Object[] { id, displayName, address });
    }

    @Override
    public String toString() {
        return "Contact[" + id + ", " + displayName + ", " + address + "]";
    }
}
