package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.view.View;

/**
 * Listener attached to the button line primary button.
 */
final class ItemButtonsPrimaryClickListener implements View.OnClickListener {
    
    /** Owner {@link WardrobeItemButtonsLineView}. */
    private WardrobeItemButtonsLineView view;
    
    /**
     * Constructor.
     * 
     * @param view Owner {@link WardrobeItemButtonsLineView}.
     */
    ItemButtonsPrimaryClickListener(WardrobeItemButtonsLineView view) {
        // The owner supplies the state manager and current item at click time.
        this.view = view;
    }
    
    @Override
    public final void onClick(View v) {
        // The item is read when clicked, so a rebound row fires for its current item.
        if (view.isEnabled()) {
            // Fire primary action only if enabled and if user click on it.
            view.stateManager.fireAction(10, view.item);
        }
    }

}
