/*
 * Handles the positive button of a subscribe confirmation. It records an accepted result on the
 * owning PromoDialogs, with the item id, name and promo flag, and then calls the callback's
 * onPositive.
 */
package com.ixtenix.talkingfriends.gui.dialog;

import android.content.DialogInterface;

final class ConfirmYesClickListener implements DialogInterface.OnClickListener {

	private PromoDialogs owner;

	private long itemId;

	private String itemName;

	private boolean isPromo;

	private ChoiceCallback callback;

	ConfirmYesClickListener(PromoDialogs owner, long itemId, String itemName, boolean isPromo, ChoiceCallback callback) {
		this.owner = owner;
		this.itemId = itemId;
		this.itemName = itemName;
		this.isPromo = isPromo;
		this.callback = callback;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Recording comes first and does not depend on the callback, so a null callback still
		// records the result.
		owner.recordSubscribeResult(true, itemId, itemName, isPromo);
		if (callback != null) {
			callback.onPositive();
		}
	}

}
