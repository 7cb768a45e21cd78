/*
 * Any button click on the main view's dialog confirms with argument 1 on the main proxy, because
 * the which argument is ignored.
 */
package com.ixtenix.tomsmessenger.sharing.gui.view;

import android.content.DialogInterface;

final class MainDialogOkListener implements DialogInterface.OnClickListener {
    private SharingMainView mainView;
    
    MainDialogOkListener(SharingMainView mainView) {
        this.mainView = mainView;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        mainView.getMainProxy().confirm(1);
    }
}
