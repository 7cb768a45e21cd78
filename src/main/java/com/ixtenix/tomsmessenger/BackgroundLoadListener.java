/*
 * Receives the outcomes of BackgroundLoadTask for AdditionalBackgroundLoader and writes them back
 * into the loader's package fields. onResult hands a non-empty set of scenes to the
 * BackgroundManager and marks the loader as loaded. onResult, onFinish and onError clear thread,
 * so startDownload can start a new download.
 */
package com.ixtenix.tomsmessenger;

import android.util.Log;

import com.ixtenix.talkingfriends.feedback.Feedback;

import java.util.Set;

final class BackgroundLoadListener implements Feedback {
	
	// PRIVATE

	private AdditionalBackgroundLoader loader;
	
	// PACKAGE
	
	BackgroundLoadListener(AdditionalBackgroundLoader loader) {
		this.loader = loader;
	}

	// INHERITED

	@SuppressWarnings("unchecked")
	@Override
	public final void onResult(final Object result) {
		// The cast relies on result being the Set<String> returned by downloadBackgrounds.
		Set<String> validList = (Set<String>) result;
		// An empty set leaves the manager untouched, yet loaded is still set, so later
		// startDownload calls do nothing.
		if (!validList.isEmpty()) {
			loader.cache.setAdditionalBackgroundIds(validList);
		}
		// log
		Log.i(AdditionalBackgroundLoader.TAG, "Set " + validList.size() + " additional backgrounds");
		// mark loaded
		loader.loaded = true;
		loader.thread = null;
	}

	@Override
	public final void onStart() {
		// ignore
	}

	@Override
	public final void onFinish() {
		// canceled
		Log.i(AdditionalBackgroundLoader.TAG, "Additional backgrounds download canceled");
		loader.thread = null;
	}
	
	@Override
	public final void onError(final Exception e) {
		// log cause
		Log.w(AdditionalBackgroundLoader.TAG, "Cannot download additional backgrounds", e);
		loader.thread = null;
	}

}
