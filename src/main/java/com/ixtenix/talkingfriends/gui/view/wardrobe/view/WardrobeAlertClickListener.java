package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.content.DialogInterface;

/**
 * Any button on the alert clears the secondary dialog and stops listening for event -6.
 */
final class WardrobeAlertClickListener
    implements DialogInterface.OnClickListener {

    private HoldRecycleTask task;

    WardrobeAlertClickListener(HoldRecycleTask task) {
	this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
	task.view.secondaryDialog = null;
	task.view.eventBus.removeListener(-6, task.view);
    }
}
