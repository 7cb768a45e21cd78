package com.ixtenix.talkingfriends.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ixtenix.tomsmessengerfree.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The info button's tease: fades through the info, Facebook and Twitter icons in turn until
 * stopped.
 */
public class InfoTeaseView extends ImageView {

	/**
	 * Each frame's delay, in ms, passed to every TeaseFrame.
	 */
	static final long FRAME_DELAY = 2000L;

	/** Start time of the running tease; older runs stop at their next step. */
	long lastStartTime = Long.MAX_VALUE;
	final List<TeaseFrame> frames = new ArrayList<TeaseFrame>();
	Animation animation;
	Animation frameAnimation;
	private boolean facebookTease;
	private boolean twitterTease;

	public InfoTeaseView(Context context) {
		this(context, null);
	}

	public InfoTeaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		buildFrames();
	}

	public void setFacebookTeaseEnabled(boolean enabled) {
		facebookTease = enabled;
		buildFrames();
	}

	public void setTwitterTeaseEnabled(boolean enabled) {
		twitterTease = enabled;
		buildFrames();
	}

	private void buildFrames() {
		// May run during a tease. showFrame's modulo keeps old indices in range of the new list.
		frames.clear();
		addFrame(R.drawable.info_button);
		if (facebookTease) {
			addFrame(R.drawable.btn_facebook);
		}
		if (twitterTease) {
			addFrame(R.drawable.btn_twitter);
		}
	}

	private void addFrame(int resId) {
		// The frame's index is its position in the list; frame 0 is always the info button.
		frames.add(new TeaseFrame(frames.size(), getResources().getDrawable(resId), FRAME_DELAY));
	}

	public void startTease() {
		long now = System.currentTimeMillis();
		// Any older run now has a start time below lastStartTime and ends at its next step.
		lastStartTime = now;
		post(new TeaseStarter(this, now));
	}

	public void stopTease() {
		// Long.MAX_VALUE is above any start time, so every running tease stops at its next step.
		lastStartTime = Long.MAX_VALUE;
		clearAnimation();
		// frames is never empty, because buildFrames always adds the info frame first.
		setImageDrawable(frames.get(0).drawable);
	}

	/** Fades the current frame out; the listener then shows frame index, wrapping past the last. */
	void showFrame(int index, long startTime) {
		// Only the run whose start equals lastStartTime goes on.
		if (startTime < lastStartTime) {
			return;
		}
		animation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
		// Wraps around: with 3 frames, index 3 shows frame 0 again.
		animation.setAnimationListener(new TeaseAnimationListener(this, startTime, index % frames.size()));
		startAnimation(animation);
	}
}
