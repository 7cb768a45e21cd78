/*
 * Serves banner ads from a Mobclix view. The constructor builds and configures the view inside a
 * FrameLayout on the UI thread and waits until it exists. requestFreshAd triggers getAd and waits
 * up to AD_REFRESH_TIMEOUT milliseconds for MobclixListener to signal. A success callback stamps
 * lastAdReceived, and an ad is new when its stamp differs from lastAdDelivered.
 */
package com.ixtenix.talkingfriends.ad;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class MobclixAdProvider extends AdProviderBase {
	private static final String TAG = MobclixAdProvider.class.getName();

	private Activity activity;

	/**
	 * Shared with MobclixListener: both sides take this lock to read or write lastAdReceived and
	 * to signal adReceivedCond.
	 */
	ReentrantLock adReceivedLock;
	Condition adReceivedCond;

	long lastAdReceived;
	/**
	 * Timestamp of the ad last reported as shown; requestFreshAd compares it with lastAdReceived
	 * and copies the value across on success.
	 */
	private long lastAdDelivered;

	MobclixMMABannerXLAdView adView;
	
	public MobclixAdProvider(final Activity activity, final AdManager adManager) {
		this.activity = activity;
		adReceivedLock = new ReentrantLock();
		adReceivedCond = adReceivedLock.newCondition();

		// Held from before the runnable is posted, so its signal waits until await below releases
		// the lock.
		adReceivedLock.lock();
		try {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adView = new MobclixMMABannerXLAdView(activity);
					FrameLayout linearLayout = new FrameLayout(activity);
					linearLayout.addView(adView);
                    adView.setRefreshTime(-1);
                    adView.pause();
                    adView.addMobclixAdViewListener(new MobclixListener(MobclixAdProvider.this));
                    
                    adView.setAllowAutoplay(false);
                    
					// Signals only after the listener is attached and the settings are applied, so
					// the constructor returns a fully set-up view.
					adReceivedLock.lock();
					try {
						adReceivedCond.signal();
					} finally {
						adReceivedLock.unlock();
					}
				}
			});
			// Blocks until the UI thread has finished building the view; an interrupt ends the
			// wait early.
			adReceivedCond.await();
		} catch (InterruptedException intec) {
			// interrupted while waiting for the view to be created
		} finally {
			adReceivedLock.unlock();
		}
	}
	
	public View getAdView() {
		// Returns the FrameLayout wrapper rather than the ad view.
		return ((View) adView.getParent());
	}

	@Override
	public boolean requestFreshAd() {
		boolean adShown = false;
		// Example: a success callback stamped 1000 while lastAdDelivered is 0 makes this true, so
		// 1000 is delivered without a new request.
		if (lastAdDelivered != lastAdReceived) {
			adShown = true;
			lastAdDelivered = lastAdReceived;
		} else {
			adReceivedLock.lock();
			try {
				adView.getAd();
				// A failed or open-allocation callback signals without stamping, so the comparison
				// stays false; a timeout or an interrupt also returns false.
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
	
	private void dumpChildren(View view, int level) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < level; ++i) {
			sb.append("    ");
		}
		String indent = sb.toString();

		Log.d(TAG, indent + "***************************************");
		boolean isViewGroup = view instanceof ViewGroup;
		Log.d(TAG, indent + "view isViewGroup: " + isViewGroup);
		Log.d(TAG, indent + view);
		Log.d(TAG, indent + "right: " + view.getRight());
		Log.d(TAG, indent + "top: " + view.getTop());
		Log.d(TAG, indent + "padding left: " + view.getPaddingLeft());
		Log.d(TAG, indent + "padding top: " + view.getPaddingTop());
		Log.d(TAG, indent + "padding right: " + view.getPaddingRight());
		Log.d(TAG, indent + "padding bottom: " + view.getPaddingBottom());
		Log.d(TAG, indent + "height: " + view.getHeight());
		Log.d(TAG, indent + "width: " + view.getWidth());
		
		if (isViewGroup) {
			ViewGroup viewGroup = (ViewGroup)view;
			int childCount = viewGroup.getChildCount();
			for (int i = 0; i < childCount; ++i) {
				dumpChildren(viewGroup.getChildAt(i), level + 1);
			}
		}
	}

}
