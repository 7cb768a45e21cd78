/*
 * Sleeps for the owner's holdDuration on a worker thread. Unless it is interrupted or the touch is
 * released meanwhile, it then posts a LongPressTask to the view.
 */
package com.ixtenix.funnetworks.ui.touch;

import android.view.View;

final class LongPressTimer implements Runnable {
	final LongPressTouchListener owner;
	private View view;

	LongPressTimer(LongPressTouchListener owner, View view) {
		this.owner = owner;
		this.view = view;
	}

	public final void run() {
		try {
			Thread.sleep(this.owner.holdDuration);
		} catch (InterruptedException ex) {
			// An interrupt means an early up or a cancel, so no long press follows.
			return;
		}

		if (!owner.released)
			this.view.post(new LongPressTask(this));
	}
}
