/*
 * Handles a promo dialog's positive button. It passes true to the owner's handlePromoResponse,
 * then calls the callback's onPositive if a callback was given.
 */
package com.ixtenix.talkingfriends.gui.dialog;

import android.content.DialogInterface;

final class YesClickListener implements DialogInterface.OnClickListener {

	private PromoDialogs owner;

	private ChoiceCallback callback;

	YesClickListener(PromoDialogs owner, ChoiceCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.handlePromoResponse(true);
		if (callback != null) {
			callback.onPositive();
		}
	}
}
