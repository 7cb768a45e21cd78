/*
 * Turns a click on a wardrobe item view into a state-machine action. The action code is fixed when
 * the listener is built, and the item is read at click time. Clicks on a disabled view are
 * ignored.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.view.View;

import com.ixtenix.funnetworks.util.AppLog;
import com.ixtenix.talkingfriends.state.machine.StateMachine;

final class WardrobeItemClickListener
    implements View.OnClickListener {

    private WardrobeItemView itemView;
    private int action;
    private StateMachine stateMachine;

    WardrobeItemClickListener(final WardrobeItemView itemView, final int action, final StateMachine stateMachine) {
	this.itemView = itemView;
	this.action = action;
	this.stateMachine = stateMachine;
    }

    @Override
    public final void onClick(final View view) {
	if (itemView.isEnabled()) {
	    AppLog.logDebug("WardrobeItemButtonsLineView: setOnClickListener(): action = "+action);
	    // The item is read from the view when the click happens, so a view rebound to another item
	    // fires for the new one.
	    stateMachine.fireAction(action, itemView.item);
	}
    }
}
