/*
 * Touch-up handler for the about screen's close button; it runs the base TintTouchListener
 * behaviour and then deactivates the screen.
 */
package com.ixtenix.talkingfriends.gui.view;

import android.view.MotionEvent;
import android.view.View;

import com.ixtenix.funnetworks.ui.touch.TintTouchListener;

final class CloseClickListener extends TintTouchListener {


	private AboutScreen screen;

	CloseClickListener(AboutScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void onTouchUp(View v, MotionEvent e) {
		super.onTouchUp(v, e);
		screen.deactivate();
	}
};
