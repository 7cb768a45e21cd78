/*
 * Wraps an InMobi banner view as an ad provider. The constructor picks an ad unit from the
 * manager's ad width, builds the view inside a LinearLayout on the UI thread and blocks until that
 * is done. requestFreshAd returns true when an ad arrived since the last delivery; otherwise it
 * asks the view for a new ad and waits up to the refresh timeout. The listener records each
 * received ad's time and signals the same condition.
 */
package com.ixtenix.talkingfriends.ad;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class InMobiAdProvider extends AdProviderBase {

	private static final String TAG = InMobiAdProvider.class.getName();

	IMAdView adView;
	ReentrantLock adReceivedLock;
	Condition adReceivedCond;
	long lastAdReceived;
	private long lastAdDelivered;

	private Activity activity;

	public InMobiAdProvider(final Activity activity, final AdManager manager) {
		this.activity = activity;
		adReceivedLock = new ReentrantLock();
		adReceivedCond = adReceivedLock.newCondition();

		// Holding the lock before posting makes the UI thread's signal wait until await releases
		// it, so the constructor cannot miss it.
		adReceivedLock.lock();
		try {
			activity.runOnUiThread(
					new Runnable() {
						@Override
						public void run() {
							// ad unit chosen from the available ad width
							int adUnit;
							// The widest match wins: a width of 480 fails the 728 test, passes 468
							// and gets unit 12, and anything below 468 gets 9.
							if (manager.adWidth >= 728) {
								adUnit = 11;
							} else if (manager.adWidth >= 468) {
								adUnit = 12;
							} else {
								adUnit = 9;
							}
							
							adView = new IMAdView(activity, adUnit, null);
							IMAdRequest request = new IMAdRequest();
							request.setTestMode(false);
							adView.setIMAdRequest(request);

							AdListener adListener = new AdListener(InMobiAdProvider.this);
							adView.setIMAdListener(adListener);
							LinearLayout layout = new LinearLayout(activity);
							layout.addView(adView);
							
							adReceivedLock.lock();
							try {
								adReceivedCond.signal();
							} finally {
								adReceivedLock.unlock();
							}
						}
					}
					);

			adReceivedCond.await();
		} catch (InterruptedException e) {
		} finally {
			adReceivedLock.unlock();
		}
	}

	@Override
	public View getAdView() {
		// Returns the LinearLayout built in the constructor, so callers add the wrapper rather
		// than the bare view.
		return (View) adView.getParent();
	}

	@Override
	public boolean requestFreshAd() {
		boolean adIsFresh;
		if (lastAdDelivered != lastAdReceived) {
			lastAdDelivered = lastAdReceived;
			adIsFresh = true;
		} else {
			adReceivedLock.lock();
			try {
				// Because the request starts under the lock, a callback from another thread must
				// wait for await to release the lock before it can signal.
				adView.loadNewAd();

				adIsFresh = adReceivedCond.await(AdManager.AD_REFRESH_TIMEOUT, TimeUnit.MILLISECONDS);
				// After waking, equal timestamps mean the signal came from a failed request, so
				// the result is false.
				if (adIsFresh) {
					if (lastAdDelivered != lastAdReceived) {
						lastAdDelivered = lastAdReceived;
					}
					else {
						adIsFresh = false;
					}
				}
			} catch (InterruptedException e) {
				adIsFresh = false;
			} finally {
				adReceivedLock.unlock();
			}
		}

		return  adIsFresh;
	}

	static class AdListener implements IMAdListener {

		final InMobiAdProvider provider;

		AdListener(InMobiAdProvider provider) {
			this.provider = provider;
		}

		@Override
		public void onShowAdScreen(IMAdView arg0) {

		}

		@Override
		public void onDismissAdScreen(IMAdView arg0) {

		}

		@Override
		public void onAdRequestFailed(IMAdView arg0, IMAdRequest.ErrorCode arg1) {
			provider.adReceivedLock.lock();
			try {
				provider.adReceivedCond.signal();
			} finally {
				provider.adReceivedLock.unlock();
			}
		}

		@Override
		public void onAdRequestCompleted(IMAdView arg0) {
			provider.adReceivedLock.lock();
			try {
				provider.lastAdReceived = System.currentTimeMillis();
				provider.adReceivedCond.signal();
			} finally {
				provider.adReceivedLock.unlock();
			}

		}

		@Override
		public void onLeaveApplication(IMAdView arg0) {

		}

	}
}
