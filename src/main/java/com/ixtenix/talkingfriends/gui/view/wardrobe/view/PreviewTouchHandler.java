package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.view.MotionEvent;
import android.view.View;

import com.ixtenix.funnetworks.ui.touch.TintTouchListener;

/**
 * Touch listener that forwards touch up events to the owner preview view.
 */
final class PreviewTouchHandler extends TintTouchListener {
    
    /** Owner {@link WardrobeAddOnPreviewView}. */
    private WardrobeAddOnPreviewView owner;
    
    /**
     * Constructor.
     * 
     * @param owner Owner {@link WardrobeAddOnPreviewView}.
     */
    PreviewTouchHandler(WardrobeAddOnPreviewView owner) {
        // Forwards general preview touches; release touches go through PreviewReleaseHandler to a
        // separate owner method.
        this.owner = owner;
    }

    /* (non-Javadoc)
     * @see com.ixtenix.funnetworks.ui.touch.TintTouchListener
     *          #onTouchUp(android.view.View, android.view.MotionEvent)
     */
    @Override
    public final void onTouchUp(View view, MotionEvent event) {
        // The base listener handles the tint first, then the owner reacts.
        super.onTouchUp(view, event);
        owner.showNextItem();
    }
}
