/*
 * Settings button handler. It calls the proxy's onShown and then deactivates the about screen.
 */
package com.ixtenix.talkingfriends.gui.view;

import android.view.MotionEvent;
import android.view.View;

import com.ixtenix.funnetworks.ui.touch.TintTouchListener;

final class SettingsClickListener extends TintTouchListener {

	private AboutScreen screen;
	
	SettingsClickListener(AboutScreen screen) {
		this.screen = screen;
	}
	
	@Override
	public final void onTouchUp(View v, MotionEvent e) {
		super.onTouchUp(v, e);
		// onShown runs before deactivate, while the about views are still attached.
		screen.proxy.onShown();
		screen.deactivate();
	}
}
