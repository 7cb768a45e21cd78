package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.view.View;

/**
 * Listener attached to the button line update button.
 */
final class ItemButtonsUpdateClickListener implements View.OnClickListener {
    
    /** Owner {@link WardrobeItemButtonsLineView}. */
    private WardrobeItemButtonsLineView view;
    
    /**
     * Constructor.
     * 
     * @param view Owner {@link WardrobeItemButtonsLineView}.
     */
    ItemButtonsUpdateClickListener(WardrobeItemButtonsLineView view) {
        // The owner supplies the update button, state manager and item.
        this.view = view;
    }
    
    @Override
    public final void onClick(View v) {
        // A disabled button ignores clicks until re-enabled elsewhere.
        if (view.isEnabled() && view.updateButton.isEnabled()) {
            // Disable button now to avoid spamming.
            view.updateButton.setEnabled(false);
            // The button is disabled before firing so a second tap during dispatch is ignored.
            view.stateManager.fireAction(5, view.item);
        }
    }

}
