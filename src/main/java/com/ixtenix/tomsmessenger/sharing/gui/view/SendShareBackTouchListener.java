/*
 * Attached to the send/share view's back button. After the base tint handling of touch-up, it
 * fires action -2 when that view is enabled.
 */
package com.ixtenix.tomsmessenger.sharing.gui.view;

import android.view.MotionEvent;
import android.view.View;

import com.ixtenix.funnetworks.ui.touch.TintTouchListener;

final class SendShareBackTouchListener extends TintTouchListener {
    private SharingSendShareView sendShareView;
    
    SendShareBackTouchListener(SharingSendShareView sendShareView) {
        this.sendShareView = sendShareView;
    }
    
    @Override
    public final void onTouchUp(View v, MotionEvent event) {
        super.onTouchUp(v, event);
        
        // The enabled state is switched by the view's onLongPress and onShortPress.
        if (sendShareView.isEnabled()) {
            sendShareView.getStateManager()
                .fireAction(-2);
        }
    }
}
