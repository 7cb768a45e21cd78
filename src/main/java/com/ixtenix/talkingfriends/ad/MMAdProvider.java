/*
 * Serves banner ads from an MMAdView. The constructor builds the view inside a FrameLayout on the
 * UI thread and blocks until that is done. requestFreshAd asks for an ad and waits up to
 * AD_REFRESH_TIMEOUT milliseconds for MyAdListener to signal. An ad counts as new when the
 * listener's lastAdReceived timestamp differs from the one last handed out.
 */
package com.ixtenix.talkingfriends.ad;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.millennialmedia.android.MMAdView;

import java.util.Hashtable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class MMAdProvider extends AdProviderBase {
	private static final String TAG = MMAdProvider.class.getName();
	
	private Activity activity;

	ReentrantLock adReceivedLock;
	Condition adReceivedCond;
	private Condition adShownCond;

	/**
	 * Set by the listener while it holds adReceivedLock. It starts at 0, like lastAdDelivered, so
	 * no ad counts as new until the listener stamps one.
	 */
	long lastAdReceived;
	private long lastAdDelivered;

	MMAdView adView;
	MMAdView.MMAdListener listener;
	
	public MMAdProvider(final Activity activity, final AdManager adManager) {
		this.activity = activity;
		adReceivedLock = new ReentrantLock();
		adReceivedCond = adReceivedLock.newCondition();
		adShownCond = adReceivedLock.newCondition();

		// Locking before posting means the runnable's signal can only run after await has released
		// the lock, so the wake-up cannot be missed.
		adReceivedLock.lock();
		try {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					FrameLayout linearLayout = new FrameLayout(activity);
					adView = new MMAdView(activity, null, "MMBannerAdTop",
							-1, false,
							new Hashtable<String, String>());

					adView.setId(1);
					linearLayout.addView(adView);
					listener = new MyAdListener(MMAdProvider.this);
					adView.setListener(listener);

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

	@Override
	public View getAdView() {
		// Returns the FrameLayout wrapper, not the ad view.
		return (View)adView.getParent();
	}

	@Override
	public boolean requestFreshAd() {
		boolean adShown = false;
		if (lastAdDelivered != lastAdReceived) {
			adShown = true;
			lastAdDelivered = lastAdReceived;
		} else {
			adReceivedLock.lock();
			try {
				// Failure callbacks also signal but leave lastAdReceived unchanged, so the
				// comparison below separates success from failure; a timeout returns false.
				adView.callForAd();
				if (adReceivedCond.await(AdManager.AD_REFRESH_TIMEOUT,
						TimeUnit.MILLISECONDS)) {
					if (lastAdDelivered != lastAdReceived) {
						adShown = true;
						lastAdDelivered = lastAdReceived;
					}
				}
			} catch (InterruptedException intec) {
				// interrupted while waiting for an ad
			} finally {
				adReceivedLock.unlock();
			}
		}
		return adShown;
	}

}
