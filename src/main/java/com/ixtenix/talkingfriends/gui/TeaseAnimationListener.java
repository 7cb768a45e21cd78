package com.ixtenix.talkingfriends.gui;

import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ixtenix.tomsmessengerfree.R;

/**
 * Tease frame animation listener.
 */
final class TeaseAnimationListener implements Animation.AnimationListener {
	/**
	 * Tease view.
	 */
	final InfoTeaseView view;
	
	/**
	 * Animation start time.
	 */
	final long startTime;
	
	/**
	 * Index of the frame to show.
	 */
	final int index;

	/**
	 * Constructor.
	 * 
	 * @param view
	 *            view
	 * @param startTime
	 *            start time
	 * @param index
	 *            frame index
	 */
	TeaseAnimationListener(final InfoTeaseView view, final long startTime, int index) {
		this.view = view;
		this.startTime = startTime;
		this.index = index;
	}

	@Override
	public void onAnimationStart(final Animation animation) {
	}

	@Override
	public void onAnimationRepeat(final Animation animation) {
	}

	@Override
	public void onAnimationEnd(final Animation animation) {
		// A newer tease run raises lastStartTime; this older chain then stops instead of drawing
		// over it.
		if (startTime >= view.lastStartTime) {
			// index must be a valid position in view.frames or get throws.
			Drawable d = view.frames.get(index).drawable;
			view.setImageDrawable(d);
			view.frameAnimation = AnimationUtils.loadAnimation(view.getContext(),
					R.anim.buttonshow);
			// When the show animation ends, the repeat listener schedules the next frame after
			// this frame's delay.
			view.frameAnimation.setAnimationListener(new TeaseRepeatListener(this));
			view.startAnimation(view.frameAnimation);
		}
	}
}
