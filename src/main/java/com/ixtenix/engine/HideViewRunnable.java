/*
 * Hides a view on the UI thread after a frame is drawn, unless the engine has stopped since the
 * runnable was posted.
 */
package com.ixtenix.engine;

import android.view.View;

final class HideViewRunnable implements Runnable {

	private GameEngine engine;
	private View view;
	
	HideViewRunnable(GameEngine engine, View view)
	{
		this.engine = engine;
		this.view = view;
	}
	
	@Override
	public final void run()
	{
		if (!engine.stopped) {
			view.setVisibility(View.GONE);
		}
	}
}
