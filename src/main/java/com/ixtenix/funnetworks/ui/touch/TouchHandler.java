/*
 * Turns raw touch events into press callbacks for the first pointer. A press gets at most one up,
 * and no up follows a cancel.
 */
package com.ixtenix.funnetworks.ui.touch;

import android.view.MotionEvent;
import android.view.View;

public abstract class TouchHandler implements View.OnTouchListener,
        TouchEvents {

	/**
	 * True once the current press has ended; a later up is then consumed without calling
	 * onTouchUp.
	 */
	private boolean cancelled = false;

	public boolean onTouch(View v, MotionEvent event) {

		boolean consume = false;

		// Masking with 0xff drops the pointer index bits, leaving only the action.
		int action = event.getAction() & 0xff;

		float x = event.getX();
		float y = event.getY();
		int w = v.getWidth();
		int h = v.getHeight();

		// The point counts as inside only within the bounds; with width 100, x = 100 is already
		// outside.
		if (x < 0 || y < 0 || x >= w || y >= h) {
			consume = false;
		} else {
			consume = true;
		}

		int pointerId = event.getPointerId(0);
		// Events whose first pointer id is not 0 skip all callbacks.
		if (pointerId != 0) {
			return consume;
		}

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			cancelled = false;
			onTouchDown(v, event);
			consume = true;
			break;

		case MotionEvent.ACTION_UP:
			if (cancelled) {
				consume = true;
				break;
			} else {
				cancelled = true;
			}
			onTouchUp(v, event);
			consume = true;
			break;

		// A second finger going down ends the press as a cancel.
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_CANCEL:
			cancelled = true;
			onTouchCancel(v, event);
			consume = true;
			break;

		case MotionEvent.ACTION_MOVE:
			// moving outside the view cancels the touch
			if (cancelled) {
				break;
			} else {
				// A move is consumed only while it stays inside the view. The first move outside
				// cancels the press and returns false.
				if (!consume) {
					cancelled = true;
					onTouchCancel(v, event);
				}
			}

		}

		return consume;
	}
}
