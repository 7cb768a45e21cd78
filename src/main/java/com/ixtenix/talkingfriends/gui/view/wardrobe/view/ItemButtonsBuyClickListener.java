package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.view.View;

/**
 * Listener attached to the button line price line.
 */
final class ItemButtonsBuyClickListener implements View.OnClickListener {
    
    /** Owner {@link WardrobeItemButtonsLineView}. */
    private WardrobeItemButtonsLineView view;
    
    /**
     * Constructor.
     * 
     * @param view Owner {@link WardrobeItemButtonsLineView}.
     */
    ItemButtonsBuyClickListener(WardrobeItemButtonsLineView view) {
        // The owner's price line doubles as the buy button.
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        // Both the row and the price line must be enabled; the price line stays disabled after one
        // click until something re-enables it.
        if (view.isEnabled() && view.priceLine.isEnabled()) {
            // Disable price line to prevent User from spamming it.
            view.priceLine.setEnabled(false);
            view.stateManager.fireAction(3, view.item);
        }
    }

}
