package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.view.View;

import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.state.machine.StateMachine;

/**
 * Click listener attached to each buy gold coins packs.
 */
final class BuyGcItemClickListener implements View.OnClickListener {
    
    /** Buy gc item owning the listener. */
    private WardrobeBuyGCItemView itemView;
    
    /** Action listener called and giving the account price on click. */
    private StateMachine listener;
    
    /**
     * Constructor.
     * 
     * @param itemView Item owning the listener.
     * @param listener The listener that will fire buy actions on click.
     */
    BuyGcItemClickListener(WardrobeBuyGCItemView itemView, StateMachine listener) {
        // The item view holds both the pack and the enabled state checked on click.
        this.itemView = itemView;
        this.listener = listener;
    }
    
    @Override
    public final void onClick(View v) {
        // Disabled items ignore clicks entirely.
        if (itemView.isEnabled()) {
            // Check for conditional dialogs.
            switch (itemView.pack.getGoldCoinsPack()) {

            // Gold coins packs: stop if one of their dialogs is shown
            case STACK:
            // All gold coin packs share the same dialog checks.
            case POUCH:
            case BAG:
            case CHEST:
            case VAULT:
                // Both dialogs -11 and -14 are checked in order; if either is shown the purchase
                // is skipped, and -14 is only tried when -11 returned null.
                if (((MainProxy) itemView.getContext()).checkAndShowDialog(-11) == null
                        && ((MainProxy) itemView.getContext()).checkAndShowDialog(-14) == null) {
                    break;
                } else {
                    return;
                }

            // Push subscription: stop if its dialog is shown
            case SUBSCRIBE_TO_PUSH:
                // Push subscription only checks dialog -9.
                if (((MainProxy) itemView.getContext()).checkAndShowDialog(-9) != null) {
                    return;
                } else {
                    break;
                }
            // Other packs go straight to the purchase action.
            default:
                break;
            }

            // No dialog has been shown, so do the default onClick action
            listener.fireAction(11, itemView.pack);
        }
    }
}
