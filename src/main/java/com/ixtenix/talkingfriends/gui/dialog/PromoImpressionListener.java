/*
 * Each time a promo dialog is shown, reads the impression URL from the "prefs" preferences and
 * posts an ImpressionRequestTask for it to TaskExecutor.
 */
package com.ixtenix.talkingfriends.gui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.ixtenix.funnetworks.util.TaskExecutor;

final class PromoImpressionListener implements DialogInterface.OnShowListener {

	private PromoDialogs owner;

	PromoImpressionListener(PromoDialogs owner) {
		this.owner = owner;
	}

	@Override
	public final void onShow(DialogInterface dialog) {
		// do not dispatch impression if there is no impression URL
		String impressionUrl = owner.proxy.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("promoVideoImpressionUrl", null);
		if (impressionUrl != null) {
			TaskExecutor.getInstance().post(new ImpressionRequestTask(impressionUrl));
		}
	}

}
