/*
 * Reacts on touch-up despite its name. After the base tint handling, it fires action -1 on the
 * contacts list view's state machine.
 */
package com.ixtenix.tomsmessenger.sharing.gui.view;

import android.view.MotionEvent;
import android.view.View;

import com.ixtenix.funnetworks.ui.touch.TintTouchListener;

final class ContactsListTouchStartListener extends TintTouchListener {
    private SharingContactsListView listView;

    ContactsListTouchStartListener(SharingContactsListView listView) {
        this.listView = listView;
    }

    @Override
    public final void onTouchUp(View v, MotionEvent event) {
        super.onTouchUp(v, event);

        // No action is fired while the list view is disabled.
        if (listView.isEnabled()) {
            listView.getStateManager().fireAction(-1);
        }
    }
}
