/*
 * OK-button handler for the sell dialog. It fires state action 8 with the view's item, then clears
 * the stored dialog and removes the event -6 listener that was registered when the dialog was
 * shown.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.content.DialogInterface;

final class SellConfirmListener implements DialogInterface.OnClickListener {
    private HoldRecycleTask task;

    SellConfirmListener(HoldRecycleTask holdRecycleTask) {
        this.task = holdRecycleTask;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // If the dialog reference was already cleared, the click does nothing, so the sell action
        // is not fired again for a dialog that has already been handled.
        if (this.task.view.primaryDialog != null) {
            this.task.view.stateManager.fireAction(8, this.task.view.item);
            this.task.view.primaryDialog = null;
            this.task.view.eventBus.removeListener(-6, this.task.view);
        }
    }
}
