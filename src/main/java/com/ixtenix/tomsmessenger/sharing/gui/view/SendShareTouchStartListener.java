/*
 * Attached to the send/share view's close button. On touch-up, after the base tint handling, it
 * fires action -1 if the view is enabled.
 */
package com.ixtenix.tomsmessenger.sharing.gui.view;

import android.view.MotionEvent;
import android.view.View;

import com.ixtenix.funnetworks.ui.touch.TintTouchListener;

final class SendShareTouchStartListener extends TintTouchListener {
    private SharingSendShareView sendShareView;
    
    SendShareTouchStartListener(SharingSendShareView sendShareView) {
        this.sendShareView = sendShareView;
    }
    
    @Override
    public final void onTouchUp(View v, MotionEvent event) {
        super.onTouchUp(v, event);
        
        // A disabled view, after a short press, turns this into a no-op apart from the base
        // touch-up handling.
        if (sendShareView.isEnabled()) {
            sendShareView.getStateManager().fireAction(-1);
        }
    }
}
