package com.ixtenix.talkingfriends.ad;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.nexage.android.NexageAdManager;
import com.nexage.android.NexageInterstitial;
import com.ixtenix.engine.GameEngine;
import com.ixtenix.funnetworks.util.FunNetworkUtils;
import com.ixtenix.funnetworks.util.NonObfuscatable;
import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Interstitial implements NonObfuscatable {

	private static final String TAG = Interstitial.class.getName();

	MainProxy main;

	private Map<String, Interstitial$Ads> adProviders = new HashMap<String, Interstitial$Ads>();

	private Interstitial$Ads adProvider;

	private static int providerIdx;

	static {
		// static initialization of nexage ad manager
		NexageAdManager.setDCN(null);
		NexageAdManager.setMediationURL(null);
		NexageAdManager.setTestMode(false);
		NexageAdManager.setLogging(true);
		NexageInterstitial.setAutoDisplay(false);
	}

	public Interstitial(MainProxy main) {
		adProviders.put("nexage", new Interstitial$NexageAds(this));
		adProviders.put("mobclix", new Interstitial$MobclixAds(this));
		adProviders.put("admob", new Interstitial$AdMobAds(this));
		adProviders.put("chartboost", new Interstitial$ChartBoostAds(this));

		this.main = main;
	}

	/**
	 * Called from load callbacks; shows the ad only while the engine runs and transitions are
	 * supported.
	 */
	final void playMaybe() {
		if (GameEngine.getInstance().videoRecorder.isEncoding()) {
			return;
		}

		if (!main.supportsTransitions()) {
			Log.d("==010==", "isInterstitialAutoPlayEnabled = false");
			return;
		}

		showInterstitial();
	}

	/**
	 * Called from provider failure callbacks. Clearing adProvider stops a later show, and the
	 * index moves on to the next provider for the next fetch.
	 */
	final synchronized void nextProvider() {
		adProvider = null;
		providerIdx++;
	}

	/**
	 * Picks the next configured provider and starts fetching its ad, unless
	 * the minimum time since the last shown ad has not passed yet.
	 */
	private synchronized void fetchInterstitial() {
		// load the stored json response
		Interstitial$JSONResponse response = null;
		try {
			response = FunNetworkUtils.loadJson(
					TalkingFriendsApplication.getActivity(), "jsonResponse",
					Interstitial$JSONResponse.class);
		} catch (IOException e) {
			// ignored
		}
		if (response == null) {
			response = new Interstitial$JSONResponse();
		}

		// The stored provider list is always replaced here, so only ChartBoost is ever fetched and
		// the null or empty check below cannot trigger for the list.
		response.fullPageAdProviders = new String[] { "chartboost" };

		// there needs to be at least one provider and a non-negative timespan
		if (response.fullPageAdProviders == null
				|| response.fullPageAdProviders.length == 0
				|| response.adFullScreenTimespan < 0) {
			return;
		}

		// Without permission to show, and outside sharing mode, any pending provider is dropped.
		if (!main.canShowInterstitial()
				&& !TalkingFriendsApplication.isSharingEnabled()) {
			adProvider = null;
			return;
		}

		long lastAdShown = getLastAdShown();

		// The timespan is in seconds; the default 300 means at least 300000 ms between shown ads.
		// A missing preference reads as 0, so the first ad is never held back. Sharing mode skips
		// the wait.
		if (System.currentTimeMillis() - lastAdShown >= response.adFullScreenTimespan
				* 1000 || TalkingFriendsApplication.isSharingEnabled()) {
			// fetch an ad from the first available provider
			for (int i = 0; i < response.fullPageAdProviders.length; i++) {
				// Wraps the shared index back to 0, since callbacks may have advanced it past the
				// end of a shorter list.
				if (providerIdx >= response.fullPageAdProviders.length) {
					providerIdx = 0;
				}
				String provider = response.fullPageAdProviders[providerIdx];
				adProvider = adProviders.get(provider.toLowerCase());
				if (adProvider != null) {
					// A fresh instance per fetch keeps the state of an earlier request out of this
					// one.
					adProvider = adProvider.newInstance();
					adProvider.fetchAd();
					break;
				}

				// Unknown provider names are skipped; after one full pass with no match,
				// adProvider stays null.
				providerIdx++;
			}
		} else {
			adProvider = null;
		}
	}

	private synchronized void showInterstitial() {
		if (GameEngine.getInstance().videoRecorder.isEncoding()) {
			return;
		}

		if (adProvider != null) {
			// The time is stored before showing, so the timespan counts from the show attempt.
			setLastAdShown();
			// After a successful show, rotation starts again from the first provider.
			providerIdx = 0;
			adProvider.showAd();
		}
	}

	private void setLastAdShown() {
		SharedPreferences.Editor edit = main.getSharedPreferences("prefs", 0)
				.edit();
		edit.putLong("Interstital.lastInterstitialShown",
				System.currentTimeMillis());
		// commit writes synchronously, so the next fetch reads the new time.
		edit.commit();

		main.lockInterstitials();
	}

	private long getLastAdShown() {
		return main.getSharedPreferences("prefs", 0).getLong(
				"Interstital.lastInterstitialShown", 0);
	}

	public void fetchAd() {
		fetchInterstitial();
	}

	public void showAd() {
		showInterstitial();
	}

	/**
	 * Checks whether the intent comes back from the Nexage activity.
	 */
	public boolean hasReturned(Intent intent) {
		// Exceptions from reading the extra are swallowed and count as not returned.
		try {
			if (intent != null
					&& intent.getBooleanExtra("com.nexage.NexageActivity",
							false)) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
}
