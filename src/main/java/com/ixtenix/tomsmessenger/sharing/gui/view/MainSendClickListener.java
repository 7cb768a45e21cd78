/*
 * Fires action 1 only while both the play button and the main view are enabled.
 * ProgressCompleteRunnable turns the play button back on when the countdown ends.
 */
package com.ixtenix.tomsmessenger.sharing.gui.view;

import android.view.View;

final class MainSendClickListener implements View.OnClickListener {
    private SharingMainView mainView;
    
    MainSendClickListener(SharingMainView mainView) {
        this.mainView = mainView;
    }
    
    @Override
    public final void onClick(View v) {
        if (mainView.playButton.isEnabled() && mainView.isEnabled()) {
            mainView.getStateManager().fireAction(1);
        }
    }
}
