/*
 * Runnable that shows the main state's prompt, but only while that state is still active.
 */
package com.ixtenix.tomsmessenger.media;

final class MainStateRefresher implements Runnable {

	private MainState state;
	
	MainStateRefresher(MainState state) {
		this.state = state;
	}
	
	@Override
	public void run() {
		if (state.getActive()) {
			state.showDialog();
		}
	}

}
