/*
 * Wraps an AdOn banner view as an ad provider, with subclasses supplying the license setup. The
 * constructor builds the view on the UI thread and blocks until it exists. requestFreshAd reports
 * whether a new ad has arrived; if none has, it asks for one on a background thread and waits up
 * to the refresh timeout. The listener and requestFreshAd share one lock and condition, and
 * lastAdReceived holds the timestamp of the newest ad.
 */
package com.ixtenix.talkingfriends.ad;

import android.view.View;
import android.widget.FrameLayout;

import com.ixtenix.talkingfriends.MainProxy;
import com.vpon.adon.android.AdListener;
import com.vpon.adon.android.AdView;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public abstract class AdOnAdProvider extends AdProviderBase {

	private static final String TAG = AdOnAdProvider.class.getName();

	protected AdView adView;
	ReentrantLock adReceivedLock;
	Condition adReceivedCond;
	/**
	 * Set by the listener on each received ad; compared with lastAdDelivered to tell whether an ad
	 * is new.
	 */
	long lastAdReceived;
	private Condition adShownCond;
	private long lastAdDelivered;

	private MainProxy activity;

	public AdOnAdProvider(final MainProxy activity, final AdManager manager) {
		this.activity = activity;
		adReceivedLock = new ReentrantLock();
		adReceivedCond = adReceivedLock.newCondition();
		adShownCond = adReceivedLock.newCondition();

		// Locking before posting means the UI thread can only signal after await has released the
		// lock, so the wake-up cannot be missed.
		adReceivedLock.lock();
		try {
			activity.runOnUiThread(
					new Runnable() {
						@Override
						public void run() {
							FrameLayout layout = new FrameLayout(activity);
							
							adView = new AdView(activity);
							
							AdOnListener adListener = new AdOnListener(AdOnAdProvider.this);
							adView.setAdListener(adListener);

							// Runs after adView is assigned, so subclasses can configure the view
							// here.
							setupLicence();
							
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
		// Differing timestamps mean an ad arrived since the last call. For example, received 1000
		// and delivered 0 returns true at once and marks 1000 as delivered.
		if (lastAdDelivered != lastAdReceived) {
			lastAdDelivered = lastAdReceived;
			adIsFresh = true;
		} else {
			adReceivedLock.lock();
			try {
				new Thread(){
					@Override
					public void run(){
						adView.refreshAd();
					}
				}.start();

				// A failed request also signals, so waking alone is not enough; the timestamps are
				// rechecked below.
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
	
	abstract protected void setupLicence();

	static class AdOnListener implements AdListener {

		final AdOnAdProvider provider;

		AdOnListener(AdOnAdProvider provider) {
			this.provider = provider;
		}

		@Override
		public void onFailedToRecevieAd(AdView adView) {
			provider.adReceivedLock.lock();
			try {
				provider.adReceivedCond.signal();
			} finally {
				provider.adReceivedLock.unlock();
			}
		}

		@Override
		public void onRecevieAd(AdView adView) {
			provider.adReceivedLock.lock();
			try {
				provider.lastAdReceived = System.currentTimeMillis();
				provider.adReceivedCond.signal();
			} finally {
				provider.adReceivedLock.unlock();
			}
		}

	}
}
