/*
 * Serves ads from the custom O7AdView, built on the UI thread inside a RelativeLayout from the
 * given url, the parameter flag and the manager's adWidth. The constructor blocks until the view
 * exists. requestFreshAd calls nextAd and waits up to AD_REFRESH_TIMEOUT milliseconds for
 * O7AdListenerImpl to signal.
 */
package com.ixtenix.talkingfriends.ad;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixtenix.talkingfriends.ad.custom.O7AdView;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class O7AdProvider extends AdProviderBase {
	private static final String TAG = O7AdProvider.class.getName();
	
	private Activity activity;

	ReentrantLock adReceivedLock;
	Condition adReceivedCond;

	long lastAdReceived;
	private long lastAdDelivered;

	O7AdView adView;
	
	public O7AdProvider(final Activity activity, final String url,
			final boolean provideAdditionalParameters, final AdManager adManager) {
		this.activity = activity;
		adReceivedLock = new ReentrantLock();
		adReceivedCond = adReceivedLock.newCondition();

		// Held before posting so the runnable's signal cannot fire before await starts waiting.
		adReceivedLock.lock();
		try {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					RelativeLayout relativeLayout = new RelativeLayout(activity);
					adView = new O7AdView(activity, url, provideAdditionalParameters,
							new O7AdListenerImpl(O7AdProvider.this), adManager.adWidth);
					relativeLayout.addView(adView);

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
		// Returns the RelativeLayout wrapper.
		return ((View) adView.getParent());
	}

	@Override
	public boolean requestFreshAd() {
		boolean adShown = false;
		// A stamp that differs from the last delivered one means an ad arrived without being asked
		// for, so it is reported at once.
		if (lastAdDelivered != lastAdReceived) {
			adShown = true;
			lastAdDelivered = lastAdReceived;
		} else {
			adReceivedLock.lock();
			try {
				// Called while holding the lock, so a listener callback blocks until await
				// releases it; the timestamp check then tells onOk from onFailed.
				adView.nextAd();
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
