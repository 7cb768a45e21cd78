package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.view.View;

import com.ixtenix.talkingfriends.state.machine.StateMachine;

/**
 * Listener that links a header button click to its action.
 */
final class HeaderClickListener implements View.OnClickListener {
    
    /** View in charge of triggering the right action. */
    private WardrobeHeaderView view;
    
    /** Action listener to fire on click. */
    private StateMachine listener;
    
    /**
     * Constructor.
     * 
     * @param view View in charge of triggering appropriate action.
     * @param listener The listener that will fire the action on click.
     */
    HeaderClickListener(WardrobeHeaderView view, StateMachine listener) {
        // Fires the same action 10 as the item primary button, but without an item.
        this.view = view;
        this.listener = listener;
    }
    
    @Override
    public final void onClick(View v) {
        // Clicks on a disabled header are ignored.
        if (view.isEnabled()) {
            listener.fireAction(10);
        }
    }
}
