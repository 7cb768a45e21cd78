package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.view.MotionEvent;
import android.view.View;

import com.ixtenix.funnetworks.ui.touch.TintTouchListener;
import com.ixtenix.talkingfriends.state.machine.StateMachine;

/**
 * Listener that links primary header button touch up to its action.
 */
final class HeaderPrimaryTouchHandler extends TintTouchListener {
    
    /** Owner header view. */
    private WardrobeHeaderView view;
    
    /** Action listener to fire when header menu state change is requested. */
    private StateMachine listener;
    
    /**
     * Constructor.
     * 
     * @param view Owner header view.
     * @param listener The listener that will fire the primary header action on touch up.
     */
    HeaderPrimaryTouchHandler(WardrobeHeaderView view, StateMachine listener) {
        // The header view's enabled state gates the action; the listener receives it.
        this.view = view;
        this.listener = listener;
    }

    /* (non-Javadoc)
     * @see com.ixtenix.funnetworks.ui.touch.TintTouchListener
     *          #onTouchUp(android.view.View, android.view.MotionEvent)
     */
    @Override
    public final void onTouchUp(View v, MotionEvent event) {
        // The base tint handling always runs, even when the header is disabled.
        super.onTouchUp(v, event);
        
        // A disabled header still shows touch feedback but fires nothing.
        if (view.isEnabled()) {
            // Fire header state change event.
            listener.fireAction(-1);
        }
    }

}
