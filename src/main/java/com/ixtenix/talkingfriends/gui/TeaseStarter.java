package com.ixtenix.talkingfriends.gui;

/**
 * Teaser start action runnable.
 */
final class TeaseStarter implements Runnable {
	/**
	 * Info tease view.
	 */
	private InfoTeaseView view;

	/**
	 * Time started.
	 */
	private long startTime;

	/**
	 * Constructor.
	 * 
	 * @param view
	 *            info tease view
	 * @param startTime
	 *            time started
	 */
	TeaseStarter(final InfoTeaseView view, final long startTime) {
		this.view = view;
		this.startTime = startTime;
	}

	@Override
	public void run() {
		// Always restarts the tease at frame 0, tagged with the start time given at construction.
		view.showFrame(0, startTime);
	}
	
}
