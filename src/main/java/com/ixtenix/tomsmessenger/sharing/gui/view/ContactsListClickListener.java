/*
 * Fires action 5 on the contacts list view's state machine when clicked. Clicks are ignored while
 * that list view is disabled.
 */
package com.ixtenix.tomsmessenger.sharing.gui.view;

import android.view.View;

final class ContactsListClickListener implements View.OnClickListener {
    private SharingContactsListView listView;

    ContactsListClickListener(SharingContactsListView listView) {
        this.listView = listView;
    }

    @Override
    public final void onClick(View v) {
        if (listView.isEnabled()) {
            listView.getStateManager().fireAction(5);
        }
    }
}
