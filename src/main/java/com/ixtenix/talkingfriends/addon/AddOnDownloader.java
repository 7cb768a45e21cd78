/*
 * Turns add-on and category asset addresses from an AddOnUrlBuilder into URLs and queues a
 * DownloadTask for each on a private executor; the tasks read the shared context field.
 */
package com.ixtenix.talkingfriends.addon;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class AddOnDownloader {
	
	final Context context;
	private final AddOnUrlBuilder urlSource;
	private final ThreadPoolExecutor executor;
	
	public AddOnDownloader(final Context context, final AddOnUrlBuilder urlBuilder) {
		this.context = context;
		this.urlSource = urlBuilder;
		// Zero core threads with an unbounded queue means at most one worker, started when work
		// arrives, runs tasks one at a time in submission order and exits after 10 idle seconds.
		executor = new ThreadPoolExecutor(0, 1, 10, TimeUnit.SECONDS, 
				new LinkedBlockingQueue<Runnable>());
	}
	
	/**
	 * Download category's icon.
	 * @param category Category which icon should be downloaded.
	 */
	public final void downloadCategory(final AddOnCategory category) {
		final URL iconUrl = toUrl(urlSource.categoryIconUrl(category));
		executor.submit(new DownloadTask(this, iconUrl));
	}
	
	/**
	 * Download a package.
	 * @param addOn Package which should be downloaded.
	 */
	public final void downloadAddOn(final AddOn addOn) {
		final URL iconUrl = toUrl(urlSource.iconUrl(addOn));
		executor.submit(new DownloadTask(this, iconUrl));
		final URL previewUrl = toUrl(urlSource.previewUrl(addOn));
		executor.submit(new DownloadTask(this, previewUrl));
	}
	
	/**
	 * Yields null instead of throwing when the string is not a valid URL.
	 */
	private static URL toUrl(final String url) {
		URL completeUrl = null;
		try {
			completeUrl = new URL(url);
		} catch (MalformedURLException e) {
			// invalid link
		}
		return completeUrl;
	}
	

}
