package com.ixtenix.talkingfriends.ad;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Wraps an AdMob banner and turns its asynchronous callbacks into a blocking requestFreshAd call.
 */
public class AmAdProvider extends AdProviderBase implements AdListener {

	ReentrantLock adReceivedLock;
	Condition adReceivedCond;

	/**
	 * Time of the last ad received. It differs from lastAdDelivered while an arrived ad has not
	 * yet been reported.
	 */
	long lastAdReceived;
	private long lastAdDelivered;

	AdView adView;

	public AmAdProvider(final Activity activity, final AdManager adManager) {
		adReceivedLock = new ReentrantLock();
		adReceivedCond = adReceivedLock.newCondition();

		// Locked before posting so the UI thread's signal cannot be missed; must not run on the UI thread.
		adReceivedLock.lock();
		try {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					FrameLayout layout = new FrameLayout(activity);
					adView = new AdView(activity, AdSize.BANNER, "");
					adView.setAdListener(AmAdProvider.this);
					layout.addView(adView);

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
		// Returns the FrameLayout wrapper, not the banner itself.
		return (View) adView.getParent();
	}

	@Override
	public boolean requestFreshAd() {
		boolean adShown = false;
		// An ad that arrived since the last delivery, such as one from the banner's own refresh,
		// is reported without a new request.
		if (lastAdDelivered != lastAdReceived) {
			adShown = true;
			lastAdDelivered = lastAdReceived;
		} else {
			// Locked before loadAd, so a callback that comes at once waits until await releases
			// the lock, and its signal cannot be lost.
			adReceivedLock.lock();
			try {
				adView.loadAd(new AdRequest());
				// A timeout or a failure leaves the timestamps equal, so the result is false.
				if (adReceivedCond.await(AdManager.AD_REFRESH_TIMEOUT, TimeUnit.MILLISECONDS)
						&& lastAdDelivered != lastAdReceived) {
					adShown = true;
					lastAdDelivered = lastAdReceived;
				}
			} catch (InterruptedException intec) {
				// interrupted while waiting for an ad
			} finally {
				adReceivedLock.unlock();
			}
		}
		return adShown;
	}

	@Override
	public void onReceiveAd(Ad ad) {
		adReceivedLock.lock();
		try {
			// Changing the timestamp is what marks the ad as new for requestFreshAd.
			lastAdReceived = System.currentTimeMillis();
			adReceivedCond.signal();
		} finally {
			adReceivedLock.unlock();
		}
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		adReceivedLock.lock();
		try {
			// Wakes the waiter early. lastAdReceived stays unchanged, so the request returns false
			// instead of waiting out the timeout.
			adReceivedCond.signal();
		} finally {
			adReceivedLock.unlock();
		}
	}

	/**
	 * The listener interface requires these; full-screen events do not affect ad delivery.
	 */
	@Override
	public void onPresentScreen(Ad ad) {
	}

	@Override
	public void onDismissScreen(Ad ad) {
	}

	@Override
	public void onLeaveApplication(Ad ad) {
	}
}
