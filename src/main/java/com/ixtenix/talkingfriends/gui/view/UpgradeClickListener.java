/*
 * Upgrade button handler. It starts the upgrade through the data store with the screen's
 * upgradeUrl, logs the start and then closes the screen.
 */
package com.ixtenix.talkingfriends.gui.view;

import android.view.MotionEvent;
import android.view.View;

import com.ixtenix.funnetworks.ui.touch.TintTouchListener;
import com.ixtenix.talkingfriends.FlurryHelper;

final class UpgradeClickListener extends TintTouchListener {

	private AboutScreen screen;

	UpgradeClickListener(AboutScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void onTouchUp(View v, MotionEvent e) {
		super.onTouchUp(v, e);
		// Both checks must return null; because of short-circuit evaluation, -14 is not checked
		// once -11 returns a value.
		if (screen.proxy.checkAndShowDialog(-11) == null
				&& screen.proxy.checkAndShowDialog(-14) == null) {

			screen.proxy.getDataStore().startUpgrade(screen.upgradeUrl);
			FlurryHelper.logEvent("UpgradeStarted");
			screen.deactivate();
		}
	}
}
