/*
 * Wraps a Cauly banner view as an ad provider. The constructor builds the view on the UI thread
 * and blocks until it exists. requestFreshAd reports whether an ad arrived since the last
 * delivery; otherwise it waits up to the refresh timeout for the listener. Listener callbacks and
 * requestFreshAd share one lock and condition, and lastAdReceived holds the time of the newest ad.
 */
package com.ixtenix.talkingfriends.ad;

import android.view.View;
import android.widget.FrameLayout;

import com.cauly.android.ad.AdInfo;
import com.cauly.android.ad.AdListener;
import com.cauly.android.ad.AdView;
import com.ixtenix.talkingfriends.MainProxy;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class CaulyAdProvider extends AdProviderBase {

	private static final String TAG = CaulyAdProvider.class.getName();

	protected AdView adView;
	ReentrantLock adReceivedLock;
	Condition adReceivedCond;
	long lastAdReceived;
	private Condition adShownCond;
	private long lastAdDelivered;

	private MainProxy activity;

	public CaulyAdProvider(final MainProxy activity, final AdManager manager) {
		this.activity = activity;
		adReceivedLock = new ReentrantLock();
		adReceivedCond = adReceivedLock.newCondition();
		adShownCond = adReceivedLock.newCondition();

		// Taking the lock before posting keeps the UI thread's signal from firing before await has
		// released the lock.
		adReceivedLock.lock();
		try {
			activity.runOnUiThread(
					new Runnable() {
						@Override
						public void run() {
							FrameLayout layout = new FrameLayout(activity);
							AdInfo adInfo = new AdInfo();
							// The refresh timeout goes in as whole seconds, so the millisecond
							// value is divided by 1000 and truncated.
							adInfo.initData(null, "cpc", "all", "all", "off", "default", "no", (int) (AdManager.AD_REFRESH_TIMEOUT/1000), false);
							adView = new AdView(activity);
							AdOnListener adListener = new AdOnListener(CaulyAdProvider.this);
							adView.setAdListener(adListener);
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
		return adView;
	}

	@Override
	public boolean requestFreshAd() {
		boolean adIsFresh;
		// A newer received timestamp means an ad is waiting; it is marked delivered and reported
		// fresh at once.
		if (lastAdDelivered != lastAdReceived) {
			lastAdDelivered = lastAdReceived;
			adIsFresh = true;
		} else {
			adReceivedLock.lock();
			try {
				// No request is issued here; the wait ends when the listener reports a received or
				// failed ad, or when the timeout runs out.
				adIsFresh = adReceivedCond.await(AdManager.AD_REFRESH_TIMEOUT, TimeUnit.MILLISECONDS);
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

	static class AdOnListener implements AdListener {

		final CaulyAdProvider provider;

		AdOnListener(CaulyAdProvider provider) {
			this.provider = provider;
		}

		@Override
		public void onFailedToReceiveAd(boolean arg0) {
			// Wakes a waiting requestFreshAd without touching lastAdReceived, so that call returns
			// false.
			provider.adReceivedLock.lock();
			try {
				provider.adReceivedCond.signal();
			} finally {
				provider.adReceivedLock.unlock();
			}
		}

		@Override
		public void onReceiveAd() {
			provider.adReceivedLock.lock();
			try {
				provider.lastAdReceived = System.currentTimeMillis();
				provider.adReceivedCond.signal();
			} finally {
				provider.adReceivedLock.unlock();
			}
		}

		@Override
		public void onCloseInterstitialAd() {
		}
	}

}
