/*
 * Forwards the OK button of ShareMenu's error dialog to the state machine as action -4, matching
 * what cancelling the dialog sends.
 */
package com.ixtenix.tomsmessenger.sharing.gui;

import android.content.DialogInterface;

final class ShareMenuOkListener implements DialogInterface.OnClickListener {

    private ShareMenu menu;

    ShareMenuOkListener(final ShareMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        menu.stateController.fireAction(-4);
    }

}
