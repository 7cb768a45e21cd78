/*
 * Copies a finished media file into a TalkingFriends folder on external storage under a name that
 * overwrites nothing. It then has a MediaScanner index the copy and logs a completion event.
 * getInstance lazily creates one instance, while sharing itself runs through static methods.
 */
package com.ixtenix.video.share;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import com.ixtenix.talkingfriends.FlurryHelper;
import com.ixtenix.ui.MediaScanner;
import com.ixtenix.ui.SystemUtils;

import java.io.File;
import java.io.IOException;

public class VideoShareManager {
	
	private static String TAG = VideoShareManager.class.getName();
	
	private static VideoShareManager instance;
	
	private VideoShareManager() {
	}
	
	public static VideoShareManager getInstance() {
		if(VideoShareManager.instance == null) {
			VideoShareManager.instance = new VideoShareManager();
		}
		return instance;
	}
	
	/**
	 * Reuses the given MediaScanner by pointing it at the new file, or creates one when it is
	 * null. Returns false only on an IOException, and the event is logged only after the copy
	 * succeeds and connect is called.
	 */
	private static boolean shareFile(Activity activity, File videoFile, String type, MediaScanner mediaScanner) {
		boolean ret = true;
		File destDir = new File(Environment.getExternalStorageDirectory(), "TalkingFriends");
		Log.d(TAG, "Converted video file=" + videoFile.getAbsolutePath());
		final File destFile = SystemUtils.uniqueFile(new File(destDir, videoFile.getName()));
		Log.d(TAG, "New video file=" + destFile.getAbsolutePath());
		try {
			SystemUtils.copyFile(videoFile, destFile);
			if(mediaScanner == null) {
				new MediaScanner(activity, destFile).connect();
			} else {
				mediaScanner.setFile(destFile);
				mediaScanner.connect();
			}
			FlurryHelper.logEvent("ShareMenuCompleted", type, "library");
		} catch(final IOException e) {
			Log.w(TAG, e.getMessage(), e);
			ret = false;
		}
		return ret;
	}

	public static boolean share(Activity mainActivity,
			File lastImage, MediaScanner mediaScanner) {
		return shareFile(mainActivity, lastImage, "image", mediaScanner);
	}
}
