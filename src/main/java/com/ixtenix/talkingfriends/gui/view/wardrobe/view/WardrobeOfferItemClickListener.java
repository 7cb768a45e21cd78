/*
 * Fires action 13 with the view's offer when an offer item view is clicked. Clicks on a disabled
 * view are ignored.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.view.View;

import com.ixtenix.talkingfriends.state.machine.StateMachine;

final class WardrobeOfferItemClickListener
    implements View.OnClickListener {

	private WardrobeOfferItemView itemView;
	private StateMachine stateMachine;

    WardrobeOfferItemClickListener(final WardrobeOfferItemView itemView, final StateMachine stateMachine) {
	this.itemView = itemView;
	this.stateMachine = stateMachine;
    }

    @Override
    public final void onClick(final View view) {
    	if (itemView.isEnabled()) {
    		// The offer is read at click time, so a recycled view fires for whatever offer it is
    		// currently bound to.
    		stateMachine.fireAction(13, itemView.offer);
    	}
    }
}
