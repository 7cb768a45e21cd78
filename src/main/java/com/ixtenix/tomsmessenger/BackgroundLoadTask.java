package com.ixtenix.tomsmessenger;

import com.ixtenix.talkingfriends.feedback.Feedback;

import java.util.Set;

final class BackgroundLoadTask implements Runnable {
	
	// PRIVATE 

	private AdditionalBackgroundLoader loader;
	private Feedback callback;

	// PACKAGE
	
	BackgroundLoadTask(final AdditionalBackgroundLoader loader, final Feedback callback) {
		this.loader = loader;
		this.callback = callback;
	}

	// INHERITED

	@Override
	public final void run() {
		// call start
		callback.onStart();
		// activate
		try {
			final Set<String> result = loader.downloadBackgrounds();
			// check if canceled
			if (Thread.currentThread().isInterrupted()) {
				callback.onFinish();
				return;
			}
			// good; return result
			callback.onResult(result);
		}
		catch (final Exception e) {
			// check if canceled
			if (Thread.currentThread().isInterrupted()) {
				callback.onFinish();
				return;
			}
			// error; return exception
			callback.onError(e);
		}
	}

}
