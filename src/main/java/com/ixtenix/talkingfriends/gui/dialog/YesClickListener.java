package com.ixtenix.talkingfriends.gui.dialog;

import android.content.DialogInterface;

/**
 * Positive-button handler for the promo dialog: passes true to the owner, then calls onPositive
 * when a callback exists.
 */
final class YesClickListener implements DialogInterface.OnClickListener {

	private PromoDialogs ownwer;

	private ChoiceCallback callback;

	YesClickListener(PromoDialogs ownwer, ChoiceCallback callback) {
		this.ownwer = ownwer;
		this.callback = callback;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ownwer.handlePromoResponse(true);
		if (callback != null) {
			callback.onPositive();
		}
	}
}
