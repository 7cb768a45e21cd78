package com.ixtenix.talkingfriends.gui;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Splash image laid over the activity's window at start, hidden once the app is ready but not
 * before it has shown for a minimum time.
 */
public class SplashView extends ImageView {

	public static final String TAG = SplashView.class.getName();

	/** Shortest time the splash stays up, in ms. */
	static final long MIN_WAIT_TIME = 1500L;

	private long shownAt;

	public SplashView(Activity activity) {
		super(activity);
		// Fills the window, cropping edges to keep the aspect ratio; the black background shows
		// when there is no image.
		setScaleType(ScaleType.CENTER_CROP);
		setBackgroundColor(Color.BLACK);
	}

	/** Shows the image of the asset path (a missing one leaves the splash plain) over the window. */
	public void showSplash(Activity activity, String assetPath) {
		try {
			InputStream in = activity.getAssets().open(assetPath);
			// An undecodable image gives a null bitmap and leaves the splash plain black.
			setImageBitmap(BitmapFactory.decodeStream(in));
			in.close();
		} catch (IOException e) {
			Log.w(TAG, "No splash image " + assetPath);
		}
		// Added over the existing content, covering the whole window.
		activity.addContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Set after adding, so the minimum time counts from when the splash appears.
		shownAt = System.currentTimeMillis();
	}

	public boolean isSplashVisible() {
		// Shown means still attached; hideSplash detaches it.
		return getParent() != null;
	}

	/**
	 * The splash must still be attached: with no parent this throws NullPointerException. Check
	 * isSplashVisible first.
	 */
	public void hideSplash() {
		((ViewGroup) getParent()).removeView(this);
	}

	/** Hides the splash once the minimum time is over, then runs onHidden. */
	public void hideAfterMinWaitTime(Runnable onHidden) {
		// For example, shown 400 ms ago gives a delay of 1100 ms. Past 1500 ms, or if never shown,
		// the delay is 0.
		postDelayed(new SplashHideTask(this, onHidden), Math.max(0, shownAt + MIN_WAIT_TIME - System.currentTimeMillis()));
	}
}
