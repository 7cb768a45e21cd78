/*
 * Sends a GET to the given URL on the TaskExecutor thread and logs the outcome; two specific
 * exception messages are logged as success, not failure.
 */
package com.ixtenix.funnetworks.util;

import android.util.Log;

final class ServerCallbackRunnable implements Runnable
{
	private String url;
	
	ServerCallbackRunnable(String url)
	{
		this.url = url;
	}
	
	@Override
	public void run()
	{
		try
		{
			Log.d(IntentHelper.TAG, "Calling back to server: " + url);
			JsonUtils.getResponse(url);
		}
		catch (Exception e)
		{
			String msg = e.getMessage();
			if ("Host name may not be null".equals(msg) || "Scheme 'o7wardrobe' not registered.".equals(msg))
				// consider this a success
				Log.d(IntentHelper.TAG, "Callback to server successful: " + url);
			else
				Log.w(IntentHelper.TAG, "Callback to server failed: " + url, e);
		}
	}
}
