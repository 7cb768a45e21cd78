package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog clears the line view's primary dialog and stops listening for event -6.
 */
final class WardrobeProgressCancelListener
    implements DialogInterface.OnCancelListener {

    private HoldRecycleTask task;

    WardrobeProgressCancelListener(HoldRecycleTask task) {
	this.task = task;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
	task.view.primaryDialog = null;
	task.view.eventBus.removeListener(-6, task.view);
    }
}
