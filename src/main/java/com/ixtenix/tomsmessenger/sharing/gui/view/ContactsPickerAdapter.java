/*
 * An ArrayAdapter that shows contacts in the picker view. Each row is a SharingContactView
 * inflated from the contact layout and bound to the picker's send target at that position.
 */
package com.ixtenix.tomsmessenger.sharing.gui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ixtenix.tomsmessenger.sharing.sendto.contact.Contact;
import com.ixtenix.tomsmessengerfree.R;

final class ContactsPickerAdapter extends ArrayAdapter<Contact> {
    private SharingContactsPickerView pickerView;

    ContactsPickerAdapter(SharingContactsPickerView pickerView,
            Context context) {
        // Resource id 0 is never used, because getView supplies its own layout for every row.
        super(context, 0);

        this.pickerView = pickerView;
    }

    @Override
    public final View getView(int position, View convertView,
            ViewGroup parent) {
        View v = convertView;
        // A null convertView means a new row. It is inflated with no root and initialised once
        // with the picker's state machine and parent; recycled rows skip this and are only
        // rebound.
        if (v == null) {
            v = View.inflate(getContext(),
                    R.layout.sharing_menu_contact, null);

            ((SharingContactView) v).init(pickerView.getStateManager(), parent);
        }

        ((SharingContactView) v).bind(pickerView.sendTarget, getItem(position));

        return v;
    }
}
