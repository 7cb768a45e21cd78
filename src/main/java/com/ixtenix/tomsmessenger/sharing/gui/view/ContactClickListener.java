/*
 * The click listener for a single contact row. While the row is enabled, a click fires action 7
 * with that row's contact to the state machine given at construction.
 */
package com.ixtenix.tomsmessenger.sharing.gui.view;

import android.view.View;

import com.ixtenix.talkingfriends.state.machine.StateMachine;

final class ContactClickListener implements View.OnClickListener {
    private SharingContactView contactView;
    private StateMachine stateManager;
    
    ContactClickListener(SharingContactView contactView, StateMachine stateManager) {
        this.contactView = contactView;
        this.stateManager = stateManager;
    }
    
    @Override
    public final void onClick(View v) {
        if (contactView.isEnabled()) {
            // Reads the contact field at click time, so a recycled row sends whichever contact it
            // is currently bound to.
            stateManager.fireAction(7, contactView.contact);
        }
    }

}
