/*
 * Posted by the preview controller to install a bought add-on a little later on the layout's
 * thread. The install runs only if the controller still shows the same character object, so
 * switching or closing the preview before then cancels it.
 */
package com.ixtenix.tomsmessenger.media;

import com.ixtenix.tomsmessenger.character.AddOnCharacter;

final class InstallRunnable implements Runnable {

    /**
     * Controller.
     */
    private CharacterBuyPreviewController controller;

    /**
     * Character.
     */
    private AddOnCharacter character;

    InstallRunnable(final CharacterBuyPreviewController controller, final AddOnCharacter character) {
        this.controller = controller;
        this.character = character;
    }

    @Override
    public final void run() {
        // check if view is not closed already
        if (character == controller.character) {
            controller.main.getAddOnManager().install(controller.character.getAddOn());
        }
    }
}
