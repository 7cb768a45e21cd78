package com.ixtenix.ui;

/**
 * Timeout task for bubbles.
 * 
 */
final class BubbleTimeoutTask implements Runnable {

	/**
	 * The bubble to operate upon.
	 */
	private Bubble bubble;

	/**
	 * The show at timestamp.
	 */
	private long shownAt;

	/**
	 * Creates a new timeout operator for the given bubble.
	 * 
	 * @param b
	 *            The bubble.
	 * @param sa
	 *            The show at timestamp.
	 */
	BubbleTimeoutTask(final Bubble b, final long sa) {
		bubble = b;
		// Matches the timestamp from the showing that scheduled this task.
		shownAt = sa;
	}

	/**
	 * This will dismiss the bubble.
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		// Passes true, so a timeout advances the queue the same way a touch does.
		bubble.dismiss(true, shownAt);
	}
}
