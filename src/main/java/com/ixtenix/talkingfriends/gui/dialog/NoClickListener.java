/*
 * Handles a promo dialog's negative button. It passes false to the owner's handlePromoResponse,
 * then calls the callback's onNegative if a callback was given.
 */
package com.ixtenix.talkingfriends.gui.dialog;

import android.content.DialogInterface;

final class NoClickListener implements DialogInterface.OnClickListener {

	private PromoDialogs owner;

	private ChoiceCallback callback;

	NoClickListener(PromoDialogs owner, ChoiceCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.handlePromoResponse(false);
		if (callback != null) {
			callback.onNegative();
		}
	}
};
