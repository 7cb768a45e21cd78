package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.view.View;

/**
 * Listener attached to the button line error retry button.
 */
final class ItemButtonsErrorRetryClickListener implements View.OnClickListener {
    
    /** Owner {@link WardrobeItemButtonsLineView}. */
    private WardrobeItemButtonsLineView view;
    
    /**
     * Constructor.
     * 
     * @param view Owner {@link WardrobeItemButtonsLineView}.
     */
    ItemButtonsErrorRetryClickListener(WardrobeItemButtonsLineView view) {
        // Retry reuses the download action of the download button.
        this.view = view;
    }
    
    @Override
    public final void onClick(View v) {
        // Both the row and the retry button must be enabled.
        if (view.isEnabled() && view.errorRetryButton.isEnabled()) {
            // Disable button now to avoid spamming.
            view.errorRetryButton.setEnabled(false);
            // Fires action 4, the same as download, but skips the dialog check.
            view.stateManager.fireAction(4, view.item);
        }
    }

}
