/*
 * The click handler for action 2. It acts only when the main view is enabled and its network check
 * passes.
 */
package com.ixtenix.tomsmessenger.sharing.gui.view;

import android.view.View;

final class MainSecondClickListener implements View.OnClickListener {
    private SharingMainView mainView;
    
    MainSecondClickListener(SharingMainView mainView) {
        this.mainView = mainView;
    }
    
    @Override
    public final void onClick(View v) {
        // If the view is disabled, checkNetwork is skipped entirely because of short-circuit
        // evaluation.
        if (mainView.isEnabled() && mainView.checkNetwork()) {
            mainView.getStateManager().fireAction(2);
        }
    }
}
