/*
 * Serves YouMi banner ads. The constructor initialises the YouMi SDK with the TagConfig values and
 * a refresh period, then builds an AdView inside a FrameLayout on the UI thread and blocks until
 * it exists. requestFreshAd calls refreshAd and waits up to AD_REFRESH_TIMEOUT milliseconds for
 * YouMiAdListener to signal. An ad counts as new when its timestamp differs from the last
 * delivered one.
 */
package com.ixtenix.talkingfriends.ad;

import android.view.View;
import android.widget.FrameLayout;

import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.TagConfig;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import net.youmi.android.AdView;

public class YouMiAdProvider extends AdProviderBase {
	private static final String TAG = YouMiAdProvider.class.getName();
	
	private MainProxy activity;

	ReentrantLock adReceivedLock;
	Condition adReceivedCond;
	private Condition adShownCond;

	long lastAdReceived;
	private long lastAdDelivered;

	protected AdView adView;
	
	public YouMiAdProvider(final MainProxy activity,
			final AdManager adManager) {
		this.activity = activity;
		// The cast applies to AD_REFRESH_INTERVAL before the division, so an interval of 60000 ms
		// gives 60 - 10 = 50 seconds, ten seconds shorter than the manager's interval.
		final int refreshInSeconds = (int)AdManager.AD_REFRESH_INTERVAL / 1000 - 10;

		net.youmi.android.AdManager.init(activity, TagConfig.first, TagConfig.second, refreshInSeconds, false);

		adReceivedLock = new ReentrantLock();
		adReceivedCond = adReceivedLock.newCondition();
		adShownCond = adReceivedLock.newCondition();
		
		// Taken before posting so the signal from the UI thread cannot arrive before await.
		adReceivedLock.lock();
		try {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					FrameLayout linearLayout = new FrameLayout(activity);
					adView = new AdView(activity);
					adView.setAdViewListener(new YouMiAdListener(YouMiAdProvider.this));

					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( 
							FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT); 
					// The ad view wraps its content inside the FrameLayout wrapper.
					adView.setLayoutParams(layoutParams);
					linearLayout.addView(adView);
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
		// Returns the ad view itself, not its FrameLayout wrapper as the other providers do.
		return adView;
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
				// Called with the lock held, so the listener's signal waits for await; a timeout
				// or a connect failure leaves adShown false.
				adView.refreshAd();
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
