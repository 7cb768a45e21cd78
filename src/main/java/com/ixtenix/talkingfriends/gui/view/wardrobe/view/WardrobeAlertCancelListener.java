package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.content.DialogInterface;

/**
 * Cancelling the alert does the same as a button click: clear the secondary dialog and stop listening for -6.
 */
final class WardrobeAlertCancelListener
    implements DialogInterface.OnCancelListener {

    private HoldRecycleTask task;

    WardrobeAlertCancelListener(HoldRecycleTask task) {
	this.task = task;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
	task.view.secondaryDialog = null;
	task.view.eventBus.removeListener(-6, task.view);
    }
}
