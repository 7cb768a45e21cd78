/*
 * Fires action 4 on the main view's state machine when clicked, provided the view is enabled and
 * checkNetwork returns true.
 */
package com.ixtenix.tomsmessenger.sharing.gui.view;

import android.view.View;

final class MainFourthClickListener implements View.OnClickListener {
    private SharingMainView mainView;
    
    MainFourthClickListener(SharingMainView mainView) {
        this.mainView = mainView;
    }
    
    @Override
    public final void onClick(View v) {
        // The && short-circuits, so checkNetwork is never called while the view is disabled.
        if (mainView.isEnabled() && mainView.checkNetwork()) {
            mainView.getStateManager().fireAction(4);
        }
    }
}
