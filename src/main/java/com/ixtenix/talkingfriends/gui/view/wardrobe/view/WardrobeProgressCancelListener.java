package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog clears the line view's primary dialog and fires event -6 for it.
 */
final class WardrobeProgressCancelListener
    implements DialogInterface.OnCancelListener {

    private HoldRecycleTask task;

    WardrobeProgressCancelListener(HoldRecycleTask task) {
	this.task = task;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
	task.lineView.primaryDialog = null;
	task.lineView.eventBus.fireEvent(-6, task.lineView);
    }
}
