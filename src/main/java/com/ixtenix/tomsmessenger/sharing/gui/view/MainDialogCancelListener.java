/*
 * When the main view's dialog is cancelled, asks the main proxy to dismiss with argument 1. No
 * enabled check is made.
 */
package com.ixtenix.tomsmessenger.sharing.gui.view;

import android.content.DialogInterface;

final class MainDialogCancelListener implements DialogInterface.OnCancelListener {
    private SharingMainView mainView;
    
    MainDialogCancelListener(SharingMainView mainView) {
        this.mainView = mainView;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        mainView.getMainProxy().dismiss(1);
    }
}
