/*
 * Acts on touch-up despite its name. After the base tint listener's handling, it fires action -1
 * on the main view's state machine if the main view is enabled.
 */
package com.ixtenix.tomsmessenger.sharing.gui.view;

import android.view.MotionEvent;
import android.view.View;

import com.ixtenix.funnetworks.ui.touch.TintTouchListener;

final class MainTouchStartListener extends TintTouchListener {
    private SharingMainView mainView;
    
    MainTouchStartListener(SharingMainView mainView) {
        this.mainView = mainView;
    }
    
    @Override
    public final void onTouchUp(View v, MotionEvent event) {
        super.onTouchUp(v, event);

        if (mainView.isEnabled()) {
            mainView.getStateManager().fireAction(-1);
        }
    }
}
