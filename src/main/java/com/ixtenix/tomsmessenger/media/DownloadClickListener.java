/*
 * Click handler for the download button that the preview controller shows for a bought or outdated
 * add-on. When the -8 dialog check returns null, it asks the add-on manager to install the add-on
 * of the character the listener was built with.
 */
package com.ixtenix.tomsmessenger.media;

import android.view.View;

import com.ixtenix.tomsmessenger.character.AddOnCharacter;

final class DownloadClickListener implements View.OnClickListener {

    /**
     * Controller.
     */
    private CharacterBuyPreviewController controller;

    /**
     * Character.
     */
    private AddOnCharacter character;

    DownloadClickListener(final CharacterBuyPreviewController controller, final AddOnCharacter character) {
        super();
        this.controller = controller;
        this.character = character;
    }

    @Override
    public final void onClick(final View v) {
        // download only when no dialog had to be shown
        if (controller.main.checkAndShowDialog(-8) == null) {
            controller.main.getAddOnManager().install(character.getAddOn());
        }
    }
}
