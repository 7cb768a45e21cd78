package com.ixtenix.talkingfriends.gui;

import android.graphics.drawable.Drawable;

/**
 * Single teaser frame.
 */
final class TeaseFrame {
	/**
	 * Frame drawable to show.
	 */
	public final Drawable drawable;

	/**
	 * Time to wait after showing this frame.
	 */
	public final long delay;

	/**
	 * Frame index.
	 */
	public final int index;

	/**
	 * Constructor.
	 * 
	 * @param index
	 *            frame index
	 * @param drawable
	 *            frame drawable
	 * @param delay
	 *            frame duration
	 */
	public TeaseFrame(final int index, final Drawable drawable,
			final long delay) {
		// Immutable value; delay is in milliseconds, as it is passed straight to postDelayed.
		this.index = index;
		this.drawable = drawable;
		this.delay = delay;
	}
}
