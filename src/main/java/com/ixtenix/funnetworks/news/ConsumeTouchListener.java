/*
 * Touch listener that returns true for every event, consuming all touches it receives.
 */
package com.ixtenix.funnetworks.news;

import android.view.MotionEvent;
import android.view.View;

final class ConsumeTouchListener implements View.OnTouchListener {
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
