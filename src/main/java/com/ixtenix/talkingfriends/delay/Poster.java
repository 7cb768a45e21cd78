/*
 * Hands the wrapped runnable to View.post, so it runs on that view's UI thread.
 */
package com.ixtenix.talkingfriends.delay;

import android.view.View;

final class Poster implements Runnable {
	private View view;
	private Runnable runnable;

	Poster(View view, Runnable runnable) {
		this.view = view;
		this.runnable = runnable;
	}

	public final void run() {
		view.post(runnable);
	}
}
