package com.ixtenix.talkingfriends.gui;

/**
 * Shows the next tease frame.
 */
final class TeaseRepeatRunner implements Runnable {
	/**
	 * Repeat listener.
	 */
	private TeaseRepeatListener listener;
	
	/**
	 * Start time.
	 */
	private long startTime;

	/**
	 * Constructor.
	 * 
	 * @param listener
	 *            animation listener
	 * @param startTime
	 *            start time
	 */
	TeaseRepeatRunner(final TeaseRepeatListener listener, final long startTime) {
		this.listener = listener;
		this.startTime = startTime;
	}

	@Override
	public void run() {
		// Advances to the next frame index; how the index past the last frame is handled lies in
		// showFrame.
		listener.parent.view.showFrame(listener.parent.index + 1, startTime);
	}
}
