package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.view.MotionEvent;
import android.view.View;

import com.ixtenix.funnetworks.ui.touch.TintTouchListener;
import com.ixtenix.talkingfriends.state.machine.StateMachine;

/**
 * Listener that links secondary header button touch up to its action.
 */
final class HeaderSecondaryTouchHandler extends TintTouchListener {
    
    /** Owner header view. */
    private WardrobeHeaderView view;
    
    /** Action listener to fire when secondary menu button is clicked. */
    private StateMachine listener;
    
    /**
     * Constructor.
     * 
     * @param view Owner header view.
     * @param listener The listener that will fire the secondary header action on touch up.
     */
    HeaderSecondaryTouchHandler(WardrobeHeaderView view, StateMachine listener) {
        // Same as the primary handler but fires action -2.
        this.view = view;
        this.listener = listener;
    }

    /* (non-Javadoc)
     * @see com.ixtenix.funnetworks.ui.touch.TintTouchListener
     *          #onTouchUp(android.view.View, android.view.MotionEvent)
     */
    @Override
    public final void onTouchUp(View v, MotionEvent event) {
        // Tint handling runs regardless of enabled state.
        super.onTouchUp(v, event);
        
        // Touches on a disabled header only tint.
        if (view.isEnabled()) {
            // Fire secondary header state event.
            listener.fireAction(-2);
        }
    }
}
