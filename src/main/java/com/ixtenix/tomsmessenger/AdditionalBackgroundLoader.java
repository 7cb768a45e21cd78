/*
 * Downloads additional background images on a worker thread. The names come from the
 * "additionalBackgrounds" JSON array in the "prefs" shared preferences, and each "scene.state"
 * entry is grouped by scene. Each scene's states are fetched in two versions, into bg_<scene> and
 * bg_<scene>_480 under the app's animations directory. A partial file is resumed with a Range
 * header, and a ".sd.sd" marker file records a finished file so later runs skip it. Event -2
 * interrupts the thread and waits for event -1 to restart. The set of complete scenes reaches the
 * BackgroundManager through BackgroundLoadListener.
 */
package com.ixtenix.tomsmessenger;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.addon.AddOnUrlBuilder;
import com.ixtenix.talkingfriends.events.EventListener;
import com.ixtenix.talkingfriends.feedback.HandlerFeedback;
import com.ixtenix.tomsmessenger.background.BackgroundManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;

public class AdditionalBackgroundLoader implements EventListener {

	static final String TAG = AdditionalBackgroundLoader.class.getName();

	/**
	 * Set by BackgroundLoadListener.onResult; once it is true, startDownload does nothing.
	 */
	boolean loaded = false;
	
	// PRIVATE

	private final Main main;
	/**
	 * Non-null while a download runs; the listener clears it on result, cancel and error, which
	 * lets startDownload start again.
	 */
	Thread thread;
	final BackgroundManager cache; 

	public AdditionalBackgroundLoader(final Main main, final BackgroundManager cache) {
		this.main = main;
		this.cache = cache;
	}

	public final void startDownload() {
		if (loaded) {
			Log.d(TAG, "Additional backgrounds are already loaded");
			return;
		}
		// The -2 listener is added before the running check, so a call made while a download runs
		// still subscribes.
		main.getEventBus().addListener(-2, this);
		if (thread != null) {
			Log.d(TAG, "Additional backgrounds is already downloading");
			return;
		}
		// wrap result
		BackgroundLoadListener loadListener = new BackgroundLoadListener(this);
		HandlerFeedback<Set<String>> feedback = new HandlerFeedback<Set<String>>(loadListener); 
		// create task
		BackgroundLoadTask task = new BackgroundLoadTask(this, feedback);
		// The worker thread is named after this class's simple name.
		thread = new Thread(task, getClass().getSimpleName());
		// start download
		thread.start();
	}
	
	// INHERITED

	@Override
	public final void onEvent(final int eventId, final Object data) {
		switch (eventId) {
		case -2:
			// stop listening to this event
			main.getEventBus().removeListener(-2, this);
			// cancel
			if (thread != null) {
				// interrupt only requests a stop: downloadBackgrounds checks the flag between
				// steps, and the task reports onFinish when it sees it.
				thread.interrupt();
			}
			// wait for event -1 to restart
			main.getEventBus().addListener(-1, this);
			break;
			
		case -1:
			// stop listening to this event
			main.getEventBus().removeListener(-1, this);
			// start download
			startDownload();
			break;

		default:
			// Only -2 and -1 are ever registered for this listener, so any other id is rejected.
			throw new IllegalArgumentException("Unknown eventId=" + eventId);
		}
	}

	final Set<String> downloadBackgrounds() throws InterruptedException, JSONException {
		// check
		if (Thread.currentThread().isInterrupted()) {
			throw new InterruptedException();
		}
		// read list
		SharedPreferences prefs = main.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		String content = prefs.getString("additionalBackgrounds", null);
		// Malformed JSON throws JSONException, which the task reports as an error.
		JSONArray array = new JSONArray(content);
		// check
		if (Thread.currentThread().isInterrupted()) {
			throw new InterruptedException();
		}

		// create map of list

		Map<String, Set<String>> map = new HashMap<String, Set<String>>();
		for (int i = 0; i < array.length(); i++)	{
			try	{
				String s = array.getString(i);
				// Splits at the last dot: "park.day" gives scene "park" and state "day", and
				// "a.b.c" gives scene "a.b" and state "c". An entry without a dot makes
				// lastIndexOf return -1, so substring throws and the catch below skips that entry.
				String scene = s.substring(0, s.lastIndexOf("."));
				String state = s.substring(s.lastIndexOf(".") + 1);

				if (!map.containsKey(scene)) {
					Set<String> states = new HashSet<String>();
					states.add(state);
					map.put(scene, states);
				}
				else {
					Set<String> s2 = map.get(scene);
					s2.add(state);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		// check
		if (Thread.currentThread().isInterrupted()) {
			throw new InterruptedException();
		}
		// url builder
		AddOnUrlBuilder abu = main.getAddOnManager().getStoreInventory();

		// check disk for valid backgrounds

		Set<String> validBgs = new HashSet<String>(map.size());
		for (String scene : map.keySet()) {
			// init valid status
			boolean valid = true;
			// we have 2 bg versions
			for (int version = 0; version < 2; version++) {
				Set<String> states = map.get(scene);
				File animDir = new File(TalkingFriendsApplication.getDataDir(main), "animations/");
				String bgFolder = "bg_" + scene + (version == 1 ? "_480" : "");

				File bgDir = new File(animDir, bgFolder);
				// A scene whose folder would resolve outside animations, for example one
				// containing "../", marks the scene invalid and skips that version.
				if (!isWithin(animDir, bgDir)) {
					valid = false;
					continue;
				}

				for (String state : states) {
					// check
					if (Thread.currentThread().isInterrupted()) {
						throw new InterruptedException();
					}
					// init asset
					String scene_state = scene + "." + state;

					try {
						// animation file name
						String imageUrl = abu.imageUrl(scene_state, version == 1, true);

						String backgroundUrl = abu.backgroundUrl(abu.imageUrl(scene_state, version == 1, false));
						
						// check file
						File f = new File(bgDir, imageUrl + ".sd");
						// Marker file whose existence means f was fully downloaded.
						File stoppedFile = new File(bgDir, imageUrl + ".sd.sd");

						if (!isWithin(bgDir, f) || !isWithin(bgDir, stoppedFile)) {
							valid = false;
							continue;
						}

						// A file finished on an earlier run is skipped, and the scene stays valid
						// for it.
						if (stoppedFile.exists())
							continue;

						bgDir.mkdirs();

						try {
							// set the connection and socket timeout values to 10 seconds (10000 milliseconds)
					        final BasicHttpParams httpParams = new BasicHttpParams();
					        // Both the connect and read timeouts are 10 seconds; a timeout throws,
					        // which the catch below turns into an invalid scene.
					        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
					        HttpConnectionParams.setSoTimeout(httpParams, 10000);

					        HttpClient httpclient = new DefaultHttpClient(httpParams);
							HttpGet httpget = new HttpGet(backgroundUrl);

							// add range header to execute request
							if (f.exists()) {
								// Resumes a partial file from its current length; the file is
								// opened in append mode below for a 206 reply.
								httpget.addHeader("Range", "bytes=" + f.length() + "-");
							}

							HttpResponse response = httpclient.execute(httpget);
							
							// expected result code to stop
							if (response.getStatusLine().getStatusCode() == 416) {
								stoppedFile.createNewFile();
								httpget.abort();
								continue;
							}
							// valid result codes
							else if (response.getStatusLine().getStatusCode() == 200 // full file
								|| response.getStatusLine().getStatusCode() == 206) { // resumed download
								
								InputStream is;
								is = response.getEntity().getContent();
								
								BufferedInputStream in = new BufferedInputStream(is, 4096);
								
								// Appends on 206, where only the remaining bytes arrive; a 200
								// sends the whole file, so the file is truncated and rewritten.
								FileOutputStream fos = new FileOutputStream(f, response.getStatusLine().getStatusCode() == 206);
								BufferedOutputStream bout = new BufferedOutputStream(fos, 4096);
								
								byte[] buffer = new byte[4096];
								int read;
								
								while ((read = in.read(buffer)) != -1) {
									fos.write(buffer, 0, read);
								}
								
								bout.close();
								fos.close();
								in.close();
								is.close();
								
								// The marker is written only after the whole body has been read.
								stoppedFile.createNewFile();
								continue;
							}
							
							// no other result codes valid
							httpget.abort();
							valid = false;

						}
						catch (Exception e) {
							e.printStackTrace();
							valid = false;
						}
					} 
					catch (Exception e) {
						e.printStackTrace();
						valid = false;
					}
				}
			}
			// A scene counts as valid only if every state, in both versions, has been downloaded
			// or was already finished.
			if (valid) {
				validBgs.add(scene);
			}
		}

		return validBgs;
	}

	/**
	 * True only when file lies strictly beneath base: its canonical path must start with base's
	 * path plus a separator, so base itself does not count. An IOException from canonicalization
	 * returns false.
	 */
	private static boolean isWithin(final File base, final File file) {
		try {
			String basePath = base.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(basePath + File.separator);
		}
		catch (IOException e) {
			return false;
		}
	}

}
