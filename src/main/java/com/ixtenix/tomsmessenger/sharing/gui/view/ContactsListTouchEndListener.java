/*
 * A touch listener for the contacts list view. After the base tint listener's touch-up handling,
 * it fires action -2 if the list view is enabled.
 */
package com.ixtenix.tomsmessenger.sharing.gui.view;

import android.view.MotionEvent;
import android.view.View;

import com.ixtenix.funnetworks.ui.touch.TintTouchListener;

final class ContactsListTouchEndListener extends TintTouchListener {
    private SharingContactsListView listView;

    ContactsListTouchEndListener(SharingContactsListView listView) {
        this.listView = listView;
    }

    @Override
    public final void onTouchUp(View v, MotionEvent event) {
        super.onTouchUp(v, event);

        // A disabled list view suppresses only the action, not the base touch-up handling above.
        if (listView.isEnabled()) {
            listView.getStateManager().fireAction(-2);
        }
    }
}
