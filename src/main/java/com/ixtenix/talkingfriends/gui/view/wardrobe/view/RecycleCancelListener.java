/*
 * Cancel-button handler for the sell dialog. It forgets the stored dialog, so a later long press
 * can open a new one, and removes the event -6 listener that HoldRecycleTask added when it showed
 * the dialog.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.content.DialogInterface;

final class RecycleCancelListener implements DialogInterface.OnClickListener {
    private HoldRecycleTask task;

    RecycleCancelListener(HoldRecycleTask holdRecycleTask) {
        this.task = holdRecycleTask;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.task.view.primaryDialog = null;
        this.task.view.eventBus.removeListener(-6, this.task.view);
    }
}
