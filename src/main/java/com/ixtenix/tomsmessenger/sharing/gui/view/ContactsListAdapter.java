/*
 * An ArrayAdapter of contacts for the contacts list view. Each row is a SharingContactView
 * inflated from the favourite-contact layout and bound to the list view's send target.
 */
package com.ixtenix.tomsmessenger.sharing.gui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ixtenix.tomsmessenger.sharing.sendto.contact.Contact;
import com.ixtenix.tomsmessengerfree.R;

final class ContactsListAdapter extends ArrayAdapter<Contact> {
    private SharingContactsListView listView;

    ContactsListAdapter(SharingContactsListView listView, Context context) {
        // Resource id 0 is passed because getView is overridden and always inflates its own row
        // layout.
        super(context, 0);

        this.listView = listView;
    }

    @Override
    public final View getView(int position, View convertView,
            ViewGroup parent) {
        View v = convertView;
        // Only a freshly inflated row is initialised with the state machine and parent. A recycled
        // row keeps that setup and is only rebound to the contact at this position.
        if (v == null) {
            v = View.inflate(getContext(), R.layout.sharing_menu_fav_contact,
                    null);

            ((SharingContactView) v).init(listView.getStateManager(), parent);
        }

        ((SharingContactView) v).bind(listView.sendTarget, getItem(position));

        return v;
    }
}
