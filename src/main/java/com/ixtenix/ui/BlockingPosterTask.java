package com.ixtenix.ui;

/**
 * The task which blocking poster posts to the handler.
 * 
 */
final class BlockingPosterTask implements Runnable {

	/**
	 * The owner. Used to extract the runnable from within.
	 */
	private BlockingPoster owner;

	/**
	 * Creates a new runnable for the given owner.
	 * 
	 * @param o
	 *            The owner.
	 */
	BlockingPosterTask(final BlockingPoster o) {
		owner = o;
	}

	/**
	 * Simply run the user runnable.
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		// Runs on the handler's thread. The task must call signal itself, because nothing here
		// does.
		owner.task.run();
	}
}
