/*
 * Handles touch-up, not touch-down, despite its name. After the base tint handling, it fires
 * action -1 on the picker view's state machine.
 */
package com.ixtenix.tomsmessenger.sharing.gui.view;

import android.view.MotionEvent;
import android.view.View;

import com.ixtenix.funnetworks.ui.touch.TintTouchListener;

final class ContactsPickerTouchStartListener extends TintTouchListener {
    private SharingContactsPickerView pickerView;

    ContactsPickerTouchStartListener(SharingContactsPickerView pickerView) {
        this.pickerView = pickerView;
    }

    @Override
    public final void onTouchUp(View v, MotionEvent event) {
        super.onTouchUp(v, event);

        // Only fires while the picker is enabled; otherwise the touch-up has no effect beyond the
        // base class.
        if (pickerView.isEnabled()) {
            pickerView.getStateManager().fireAction(-1);
        }
    }
}
