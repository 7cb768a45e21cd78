/*
 * Click handler for the buy button that the preview controller shows for an unbought add-on: it
 * requests the purchase of the character's add-on unless a check dialog is shown instead.
 */
package com.ixtenix.tomsmessenger.media;

import android.view.View;

import com.ixtenix.tomsmessenger.character.AddOnCharacter;

final class BuyClickListener implements View.OnClickListener {

    /**
     * Controller.
     */
    private CharacterBuyPreviewController controller;

    /**
     * Character.
     */
    private AddOnCharacter character;

    BuyClickListener(final CharacterBuyPreviewController controller, final AddOnCharacter character) {
        this.controller = controller;
        this.character = character;
    }

    /**
     * Because of &&, the -13 check is made only when the -10 check returned null, and the purchase
     * is requested only when both return null.
     */
    @Override
    public final void onClick(final View v) {
        // purchase only when neither dialog had to be shown
        if (controller.main.checkAndShowDialog(-10) == null
                && controller.main.checkAndShowDialog(-13) == null) {
            controller.main.getAddOnManager().requestPurchase(character.getAddOn());
        }
    }
}
