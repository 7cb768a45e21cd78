/*
 * Posted to the UI thread once the countdown has reached zero or below. It re-enables the play
 * button and restores its play label.
 */
package com.ixtenix.tomsmessenger.sharing.gui.view;

import com.ixtenix.tomsmessengerfree.R;

final class ProgressCompleteRunnable implements Runnable {
    private ProgressUpdateListener parent;

    ProgressCompleteRunnable(ProgressUpdateListener parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        // The guard makes a repeated post harmless once the button is already enabled.
        if (!parent.mainView.playButton.isEnabled()) {
            parent.mainView.playButton.setEnabled(true);
            parent.mainView.playButton.setText(R.string.publish_menu_play);
        }
    }
}
