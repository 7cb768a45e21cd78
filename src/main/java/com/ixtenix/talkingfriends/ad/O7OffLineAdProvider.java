/*
 * Supplies a local placeholder banner: a grey FrameLayout sized to a standard ad slot, built on
 * the UI thread while the constructor waits. It has no network callbacks, and adReceivedLock and
 * adReceivedCond serve only the constructor's wait for the view.
 */
package com.ixtenix.talkingfriends.ad;

import android.view.View;
import android.widget.FrameLayout;

import com.ixtenix.talkingfriends.MainProxy;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class O7OffLineAdProvider extends AdProviderBase {
	private static final String TAG = O7OffLineAdProvider.class.getName();
	
	private MainProxy activity;

	ReentrantLock adReceivedLock;
	Condition adReceivedCond;
	private Condition adShownCond;

	View adView;
	
	int currBgnd;
	
	public O7OffLineAdProvider(final MainProxy activity,
			final AdManager adManager) {
		this.activity = activity;
		adReceivedLock = new ReentrantLock();
		adReceivedCond = adReceivedLock.newCondition();
		adShownCond = adReceivedLock.newCondition();

		// Locked before posting so the runnable's signal cannot happen before await begins
		// waiting.
		adReceivedLock.lock();
		try {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					FrameLayout linearLayout = new FrameLayout(activity);
					adView = linearLayout;

					// Setting a click listener makes the view clickable, so taps on the
					// placeholder are consumed here and do nothing.
					adView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});

					linearLayout.setBackgroundColor(0xff666666);
					FrameLayout.LayoutParams layoutParams = null;
					// Picks the largest slot that fits adWidth, in dp scaled by density: 728x90,
					// then 468x60, otherwise 320x50. Example: an adWidth of 500 gives 468x60,
					// which at density 1.5 is 702x90 pixels.
					if (adManager.adWidth >= 728) {
						layoutParams = new FrameLayout.LayoutParams((int)(728 * activity.displayMetrics.density),
								(int)(90 * activity.displayMetrics.density));
					} else if (adManager.adWidth >= 468) {
						layoutParams = new FrameLayout.LayoutParams((int)(468 * activity.displayMetrics.density),
								(int)(60 * activity.displayMetrics.density));
					} else {
						layoutParams = new FrameLayout.LayoutParams((int)(320 * activity.displayMetrics.density),
								(int)(50 * activity.displayMetrics.density));
					}
					linearLayout.setLayoutParams(layoutParams);

					adReceivedLock.lock();
					try {
						adReceivedCond.signal();
					} finally {
						adReceivedLock.unlock();
					}
				}
			});
			adReceivedCond.await();
		} catch (InterruptedException intec) {
			// interrupted while waiting for the view to be created
		} finally {
			adReceivedLock.unlock();
		}
	}
	
	public View getAdView() {
		// Returns the FrameLayout itself; there is no wrapper here.
		return adView;
	}

	@Override
	public boolean requestFreshAd() {
		int[] drawables = (int[])null;
		if ((drawables == null || drawables.length <= 0)) {
			return false;
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					int[] drawables = (int[])null;
					if (currBgnd >= drawables.length) {
						currBgnd = 0;
					}
					adView.setBackgroundResource(drawables[currBgnd++]);
				}
			});
			return true;
		}
	}

}
