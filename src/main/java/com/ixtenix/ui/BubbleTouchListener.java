package com.ixtenix.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Listens for presses on a bubble.
 * 
 */
final class BubbleTouchListener implements View.OnTouchListener {

	/**
	 * The bubble to operate upon.
	 */
	private Bubble bubble;
	
	/**
	 * The show at timestamp.
	 */
	private long shownAt;

	/**
	 * Creates a listener for the given bubble.
	 * 
	 * @param b
	 *            The bubble.
	 * @param sa
	 *            The show at timestamp.
	 */
	BubbleTouchListener(final Bubble b, final long sa) {
		bubble = b;
		// Ties this listener to one showing, so touches after a re-show with a new timestamp are
		// ignored.
		shownAt = sa;
	}

	/**
	 * Touch event. This will dismiss the bubble.
	 * 
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
		bubble.dismiss(true, shownAt);
		// The touch is consumed.
		return true;
	}
}
