/*
 * A touch listener for the contacts picker view. After the base tint listener handles touch-up, it
 * fires action -2 on the picker's state machine if the picker is enabled.
 */
package com.ixtenix.tomsmessenger.sharing.gui.view;

import android.view.MotionEvent;
import android.view.View;

import com.ixtenix.funnetworks.ui.touch.TintTouchListener;

final class ContactsPickerTouchEndListener extends TintTouchListener {
    private SharingContactsPickerView pickerView;

    ContactsPickerTouchEndListener(SharingContactsPickerView pickerView) {
        this.pickerView = pickerView;
    }

    @Override
    public final void onTouchUp(View v, MotionEvent event) {
        super.onTouchUp(v, event);

        // A disabled picker swallows the action but still gets the base touch-up handling.
        if (pickerView.isEnabled()) {
            pickerView.getStateManager().fireAction(-2);
        }
    }
}
