/*
 * Launches outside activities for URIs, mail and SMS/MMS sharing. openUri first checks a
 * redirectUrl query parameter. A redirect to the o7msg or o7wardrobe scheme is handled in the app,
 * and the full outer URI is then fetched on the TaskExecutor thread through
 * ServerCallbackRunnable. Any other URI is opened with ACTION_VIEW and falls back to a chooser.
 * SMS sending tries a chain of intents aimed at specific messaging apps and moves to the next
 * whenever starting one throws.
 */
package com.ixtenix.funnetworks.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.ixtenix.funnetworks.NetworkUrls;

import org.springframework.util.Assert;

public class IntentHelper
{
	/**
	 * Also used as the log tag by ServerCallbackRunnable.
	 */
	static final String TAG = IntentHelper.class.getName();
	
	/**
	 * @return UriOpenResult which tells us what kind of operation was eventually used
	 */
	public static UriOpenResult openUri(Activity activity, Uri uri)
	{
		// Request code -1 is negative, so startActivityForResult delivers no result for this
		// launch.
		return IntentHelper.openUri(activity, uri, null, -1);
	}
	
	/**
	 * @return UriOpenResult which tells us what kind of operation was eventually used
	 */
	public static UriOpenResult openUri(Activity activity, Uri uri, IntentConfigurer intentConfigurer, int requestCode)
	{
		UriOpenResult result = UriOpenResult.NORMAL;
		// On a non-hierarchical URI such as mailto:x, Android's getQueryParameter throws
		// UnsupportedOperationException instead of returning null.
		String redirectUrl = uri.getQueryParameter("redirectUrl");
		
		// a redirect to an O7 scheme is handled inside the app
		if (redirectUrl != null)
		{
			Uri redirectUri = Uri.parse(redirectUrl);
			
			String scheme = redirectUri.getScheme();
			if (scheme != null && (scheme.equals("o7msg") || scheme.equals("o7wardrobe")))
			{
				String newRedirectUrl = redirectUri.toString();
				if (scheme.equals("o7msg"))
				{
					newRedirectUrl = newRedirectUrl.replaceFirst(scheme+"://", "");
					
					IntentHelper.sendSmsMessage(activity, Uri.decode(newRedirectUrl), null, "vnd.android-dir/mms-sms", null, -1);
					result = UriOpenResult.O7MSG;
				}
				else if (scheme.equals("o7wardrobe"))
				{
					// The wardrobe link gets the redirect URL with its scheme still in place.
					NetworkUrls.openWardrobeLink(newRedirectUrl);
					result = UriOpenResult.O7WARDROBE;
				}
				
				// The outer URI, with its redirectUrl parameter, is requested on the queue thread
				// so the caller isn't blocked; the response is only logged.
				String newUrl = uri.toString();
				TaskExecutor.getInstance().post(new ServerCallbackRunnable(newUrl));
			}
		}
		
		// Still NORMAL when there is no redirectUrl or the redirect has some other scheme.
		if (result == UriOpenResult.NORMAL)
		{
			Intent appIntent = new Intent(Intent.ACTION_VIEW, uri);
			appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			if (intentConfigurer != null)
				intentConfigurer.setProperties(appIntent);
			try
			{
				activity.startActivityForResult(appIntent, requestCode);
			}
			catch(Exception e1)
			{
				// Reached when starting the intent throws, e.g. no activity matches it; the same
				// intent is offered through the system chooser and the result reports CHOOSER.
				activity.startActivityForResult(Intent.createChooser(appIntent, null), requestCode);
				result = UriOpenResult.CHOOSER;
			}
		}
		return result;
	}

	public static void sendMail(Activity activity, String address, String subject, String body)
	{
		// Subject and body are encoded so spaces, ampersands and question marks in them can't
		// split the mailto query; the address is inserted unencoded.
		Uri uri = Uri.parse("mailto:" + address + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(body));
		Intent emailIntent = new Intent(Intent.ACTION_VIEW, uri);
		emailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		activity.startActivityForResult(emailIntent, 9);
	}

	// ------------------------------------------------------------------------
	// --- SMS
	// ------------------------------------------------------------------------

	public static void sendSms(Activity activity, String messageStr, Uri imageUri, String smsMime, String toastMessage)
	{
		// Request code 7 marks SMS sends for onActivityResult.
		IntentHelper.sendSmsMessage(activity, messageStr, imageUri, smsMime, toastMessage, 7);
	}

	/**
	 * result is used as the request code for every attempt. Each attempt falls through to the next
	 * only when its startActivityForResult throws, so the first attempt that starts ends the
	 * method.
	 */
	private static void sendSmsMessage(Activity activity, String messageStr, Uri imageUri, String smsMime, String toastMessage, int result)
	{
		// A null message fails with an exception before any intent is built.
		Assert.notNull(messageStr);

		try
		{
			// HTC Sense
			Intent sendMessageIntent = new Intent("android.intent.action.SEND_MSG");
			sendMessageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			sendMessageIntent.setType(smsMime);
			sendMessageIntent.putExtra("sms_body", messageStr);
			if (imageUri != null)
				sendMessageIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
			activity.startActivityForResult(sendMessageIntent, result);
			Log.d(TAG, "Sending message at HTC Sense try");
		}
		catch (Exception e1)
		{
			try
			{
				// stock messaging app
				Intent sendMessageIntent = new Intent(Intent.ACTION_SEND);
				// An explicit component, so starting it throws when that app is absent and the
				// next attempt runs.
				sendMessageIntent.setClassName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
				sendMessageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				sendMessageIntent.setType(smsMime);
				sendMessageIntent.putExtra("sms_body", messageStr);
				if (imageUri != null)
					sendMessageIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
				activity.startActivityForResult(sendMessageIntent, result);
				Log.d(TAG, "Sending message at plain try");
			}
			catch (Exception e2)
			{
				try
				{
					// SonyEricsson
					Intent sendMessageIntent = new Intent(Intent.ACTION_SEND);
					sendMessageIntent.setClassName("com.sonyericsson.conversations", "com.sonyericsson.conversations.ui.ConversationListActivity");
					sendMessageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					sendMessageIntent.setType(smsMime);
					// This attempt carries the text in EXTRA_TEXT instead of sms_body.
					sendMessageIntent.putExtra(Intent.EXTRA_TEXT, messageStr);
					if (imageUri != null)
						sendMessageIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
					activity.startActivityForResult(sendMessageIntent, result);
					Log.d(TAG, "Sending message at SonyEricsson try");
				}
				catch (Exception e3)
				{
					try
					{
						// Samsung TouchWiz
						Intent sendMessageIntent = new Intent();
						// With an image the intent is ACTION_SEND with the stream attached;
						// without one it is ACTION_VIEW with only the MIME type and text.
						if (imageUri != null)
						{
							sendMessageIntent.setAction(Intent.ACTION_SEND);
							sendMessageIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
						}
						else
							sendMessageIntent.setAction(Intent.ACTION_VIEW);

						sendMessageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
						sendMessageIntent.setType(smsMime);
						sendMessageIntent.putExtra("sms_body", messageStr);
						activity.startActivityForResult(sendMessageIntent, result);
						Log.d(TAG, "Sending message at TouchWiz try");
					}
					catch (Exception e4)
					{
						// generic fallback with a chooser
						Intent sendMessageIntent = new Intent(Intent.ACTION_SEND);
						sendMessageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
						sendMessageIntent.setType(smsMime);
						sendMessageIntent.putExtra("sms_body", messageStr);
						// Both extras are set so targets reading either key get the text;
						// toastMessage becomes the chooser title.
						sendMessageIntent.putExtra(Intent.EXTRA_TEXT, messageStr);
						if (imageUri != null)
							sendMessageIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
						Log.d(TAG, "Sending message at generic try with chooser");
						activity.startActivityForResult(Intent.createChooser(sendMessageIntent, toastMessage), result);
					}
				}
			}
		}
	}
}
