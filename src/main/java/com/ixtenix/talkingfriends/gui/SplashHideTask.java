package com.ixtenix.talkingfriends.gui;

import android.util.Log;

/**
 * Hide splash screen task.
 */
final class SplashHideTask implements Runnable {

	/**
	 * Splash view we are hiding.
	 */
	private SplashView splashView;

	/**
	 * Runnable to execute AFTER hiding is done.
	 */
	private Runnable onHidden;

	/**
	 * Constructor.
	 * 
	 * @param splashView
	 *            splash view
	 * @param onHidden
	 *            runner after hiding is done
	 */
	SplashHideTask(final SplashView splashView, final Runnable onHidden) {
		this.splashView = splashView;
		this.onHidden = onHidden;
	}

	@Override
	public void run() {
		Log.d(SplashView.TAG, "SplashView.hideAfterMinWaitTime.afterRunner - visible=" + splashView.isSplashVisible());
		
		// Runs only if the splash is still visible, so onHidden is not called when the splash was
		// already hidden.
		if (splashView.isSplashVisible()) {
			// hide the splash
	 		splashView.hideSplash();
			
			// call onHidden
			onHidden.run();
		}
	}
}
