package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.view.MotionEvent;
import android.view.View;

import com.ixtenix.funnetworks.ui.touch.TintTouchListener;

/**
 * Touch listener that forwards release touch up events to the owner preview view.
 */
final class PreviewReleaseHandler extends TintTouchListener {
    
    /** Owner {@link WardrobeAddOnPreviewView}. */
    private WardrobeAddOnPreviewView owner;
    
    /**
     * Constructor.
     * 
     * @param owner Owner {@link WardrobeAddOnPreviewView}.
     */
    PreviewReleaseHandler(WardrobeAddOnPreviewView owner) {
        // Used for the release control, which calls onReleaseTouchUp rather than onTouchUp.
        this.owner = owner;
    }

    /* (non-Javadoc)
     * @see com.ixtenix.funnetworks.ui.touch.TintTouchListener
     *          #onTouchUp(android.view.View, android.view.MotionEvent)
     */
    @Override
    public final void onTouchUp(View view, MotionEvent event) {
        // The base listener handles the tint before the owner acts.
        super.onTouchUp(view, event);
        owner.showPreviousItem();
    }
}
