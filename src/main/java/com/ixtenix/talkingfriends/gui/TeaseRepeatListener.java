package com.ixtenix.talkingfriends.gui;

import android.view.animation.Animation;

/**
 * Schedules the next tease frame after the current one is shown.
 */
final class TeaseRepeatListener implements Animation.AnimationListener {
	/**
	 * Parent listener.
	 */
	final TeaseAnimationListener parent;

	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            parent listener
	 */
	TeaseRepeatListener(final TeaseAnimationListener parent) {
		this.parent = parent;
	}

	@Override
	public void onAnimationStart(final Animation animation) {
	}

	@Override
	public void onAnimationRepeat(final Animation animation) {
	}

	@Override
	public void onAnimationEnd(final Animation animation) {
		// Same staleness check as the parent listener, so a superseded run schedules nothing more.
		if (parent.startTime >= parent.view.lastStartTime) {
			long currentTime = System.currentTimeMillis();

			// Waits this frame's delay before advancing; the current time becomes the start time
			// of the next step.
			parent.view.postDelayed(
					new TeaseRepeatRunner(this, currentTime),
					parent.view.frames.get(parent.index).delay);
		}
	}
}
