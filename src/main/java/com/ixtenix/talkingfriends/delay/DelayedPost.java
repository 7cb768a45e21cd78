/*
 * Runs a runnable on a view's UI thread after a delay, using a background thread that sleeps first
 * and can be interrupted to cancel.
 */
package com.ixtenix.talkingfriends.delay;

import android.view.View;

import org.springframework.util.Assert;

public final class DelayedPost {

	private Thread thread;

	public final void postDelayed(View view, Runnable runnable, long delayMillis, String name) {
		Assert.notNull(view, "view must not be null");

		final Runnable poster = new Poster(view, runnable);

		// Each instance starts one thread only, so a second call fails here.
		Assert.state(thread == null, "Already run");
		Assert.isTrue(delayMillis > 0, "millis must be > 0");
		Assert.notNull(poster, "runnable must not be null");

		Runnable waiter = new Waiter(delayMillis, poster);
		thread = new Thread(waiter);

		if (name != null) {
			thread.setName(name);
		}
		thread.start();
	}

	public final void cancel() {
		Assert.state(thread != null, "Not run yet");
		// Interrupting during the sleep skips the post; once the runnable has been posted,
		// interrupting has no effect on it.
		thread.interrupt();
	}
}
