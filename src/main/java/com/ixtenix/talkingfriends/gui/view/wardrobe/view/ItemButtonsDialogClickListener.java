package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.app.Dialog;
import android.view.View;

import com.ixtenix.talkingfriends.MainProxy;

/**
 * Listener attached to the button line download button.
 */
final class ItemButtonsDialogClickListener implements View.OnClickListener {
    
    /** Owner {@link WardrobeItemButtonsLineView}. */
    private WardrobeItemButtonsLineView view;
    
    /** Cached dialog that must not be spammed. */
    private Dialog dialog;
    
    /**
     * Constructor.
     * 
     * @param view Owner {@link WardrobeItemButtonsLineView}.
     */
    ItemButtonsDialogClickListener(WardrobeItemButtonsLineView view) {
        // The dialog field stays null until the first click.
        this.view = view;
    }
    
    @Override
    public final void onClick(View v) {
        // Both the row and the download button must be enabled.
        if (view.isEnabled() && view.downloadButton.isEnabled()) {
            // Avoid dialog spamming.
            if (dialog == null || !dialog.isShowing()) {
                // Keeps the dialog as we want to avoid spamming it.
                dialog = ((MainProxy) view.getContext()).checkAndShowDialog(-9);
                // A null result means no dialog was needed, so the download may proceed.
                if (dialog == null) {
                    // Fire the action only if dialog is not shown.
                    // Disable button now to avoid spamming.
                    view.downloadButton.setEnabled(false);
                    // Action 4 is also fired by the error retry button, so retry repeats the
                    // download.
                    view.stateManager.fireAction(4, view.item);
                }
            }
        }
    }

}
