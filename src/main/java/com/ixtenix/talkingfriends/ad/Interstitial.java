/*
 * Rotates full-screen ads among several ad networks and shows one when the app allows it. fetchAd
 * reads the stored JSON settings and checks the minimum gap since the last shown ad. It then
 * starts an asynchronous fetch on a fresh copy of the chosen provider. That provider's callbacks
 * call playMaybe on success or nextProvider on failure. playMaybe and showAd both lead to
 * showInterstitial, which records the show time in shared preferences and displays the held
 * provider's ad. The static providerIdx and the adProvider field are the shared state, and the
 * methods that change them are synchronized on the Interstitial instance.
 */
package com.ixtenix.talkingfriends.ad;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.chartboost.sdk.ChartBoost;
import com.chartboost.sdk.ChartBoostDelegate;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.ixtenix.engine.GameEngine;
import com.ixtenix.funnetworks.util.FunNetworkUtils;
import com.ixtenix.funnetworks.util.NonObfuscatable;
import com.ixtenix.talkingfriends.FlurryHelper;
import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.millennialmedia.android.MMAdView;
import com.mobclix.android.sdk.MobclixFullScreenAdView;
import com.mobclix.android.sdk.MobclixFullScreenAdViewListener;
import com.nexage.android.NexageAdManager;
import com.nexage.android.NexageInterstitial;
import com.nexage.android.NexageInterstitialListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Interstitial implements NonObfuscatable {

	private static final String TAG = Interstitial.class.getName();

	/**
	 * Source of shared preferences, runOnUiThread and the gates canShowInterstitial,
	 * supportsTransitions and lockInterstitials.
	 */
	MainProxy main;

	/**
	 * One prototype per lowercase provider name; fetchInterstitial always fetches through
	 * newInstance of the entry, never through the stored object.
	 */
	private Map<String, Ads> adProviders = new HashMap<String, Ads>();

	/**
	 * Provider whose ad is being fetched or is ready, or null when none is pending;
	 * showInterstitial shows only a non-null one.
	 */
	private Ads adProvider;

	/**
	 * Static, so every Interstitial shares one rotation position: nextProvider advances it,
	 * showInterstitial resets it to 0 and fetchInterstitial wraps it.
	 */
	private static int providerIdx;

	static {
		// static initialization of nexage ad manager
		NexageAdManager.setDCN(null);
		NexageAdManager.setMediationURL(null);
		NexageAdManager.setTestMode(false);
		NexageAdManager.setLogging(true);
		// With auto display off, NexageAds shows a received ad only through display in showAd.
		NexageInterstitial.setAutoDisplay(false);
	}

	/**
	 * Keys must be lowercase, because fetchInterstitial lowercases each configured name before the
	 * lookup.
	 */
	public Interstitial(MainProxy main) {
		adProviders.put("nexage", new NexageAds(this));
		adProviders.put("mobclix", new MobclixAds(this));
		adProviders.put("admob", new AdMobAds(this));
		adProviders.put("chartboost", new ChartBoostAds(this));

		this.main = main;
	}

	/**
	 * Success path of the provider callbacks. It returns while the video recorder is encoding or
	 * transitions are unsupported, but adProvider stays set, so a later showAd can still display
	 * the ad.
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
	 * Failure path of each provider: it drops the pending provider and moves the rotation on by
	 * one, so the next fetchAd tries the following name. It starts no new fetch itself.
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
		JSONResponse response = null;
		// A missing or unreadable stored response falls back to a default JSONResponse; the
		// IOException is swallowed.
		try {
			response = FunNetworkUtils.loadJson(
					TalkingFriendsApplication.getActivity(), "jsonResponse",
					JSONResponse.class);
		} catch (IOException e) {
			// ignored
		}
		if (response == null) {
			response = new JSONResponse();
		}

		// The list is replaced by a single entry, so only chartboost is tried below and only the
		// timespan part of the next check can return early.
		response.fullPageAdProviders = new String[] { "chartboost" };

		// there needs to be at least one provider and a non-negative timespan
		if (response.fullPageAdProviders == null
				|| response.fullPageAdProviders.length == 0
				|| response.adFullScreenTimespan < 0) {
			return;
		}

		// Refusal by main clears any pending provider, unless sharing is enabled, which overrides
		// this gate.
		if (!main.canShowInterstitial()
				&& !TalkingFriendsApplication.isSharingEnabled()) {
			adProvider = null;
			return;
		}

		// Defaults to 0 when never stored, so a first fetch passes the time check: now minus 0 far
		// exceeds 300 * 1000.
		long lastAdShown = getLastAdShown();

		// The timespan is in seconds: the default 300 becomes 300000 ms, so a new ad is fetched
		// only five minutes after the last show. Sharing skips this wait.
		if (System.currentTimeMillis() - lastAdShown >= response.adFullScreenTimespan
				* 1000 || TalkingFriendsApplication.isSharingEnabled()) {
			// fetch an ad from the first available provider
			for (int i = 0; i < response.fullPageAdProviders.length; i++) {
				if (providerIdx >= response.fullPageAdProviders.length) {
					providerIdx = 0;
				}
				String provider = response.fullPageAdProviders[providerIdx];
				adProvider = adProviders.get(provider.toLowerCase());
				if (adProvider != null) {
					// A fresh copy keeps this fetch's view, cached ad and lock apart from older
					// fetches whose callbacks may still arrive.
					adProvider = adProvider.newInstance();
					adProvider.fetchAd();
					break;
				}

				providerIdx++;
			}
		} else {
			adProvider = null;
		}
	}

	/**
	 * The encoding check is repeated here because showAd reaches this method without passing
	 * through playMaybe.
	 */
	private synchronized void showInterstitial() {
		if (GameEngine.getInstance().videoRecorder.isEncoding()) {
			return;
		}

		// Time is stored and providerIdx reset before showing, so the next fetch waits the full
		// timespan and starts again at the first provider.
		if (adProvider != null) {
			setLastAdShown();
			providerIdx = 0;
			adProvider.showAd();
		}
	}

	/**
	 * commit writes synchronously, so the next getLastAdShown sees this time; the key must stay
	 * identical in both methods.
	 */
	private void setLastAdShown() {
		SharedPreferences.Editor edit = main.getSharedPreferences("prefs", 0)
				.edit();
		edit.putLong("Interstital.lastInterstitialShown",
				System.currentTimeMillis());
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

	/**
	 * Adapter contract: newInstance returns a fresh adapter for the same owner, fetchAd starts an
	 * asynchronous load whose callbacks report to owner.playMaybe or owner.nextProvider, and
	 * showAd displays what was loaded.
	 */
	interface Ads
	{

		public abstract Ads newInstance();

		public abstract void fetchAd();

		public abstract void showAd();
	}

	static class AdMobAds
		implements Ads
	{

		InterstitialAd interstitial;
		final Interstitial owner;

		public AdMobAds newInstance()
		{
			return new AdMobAds(owner);
		}

		public void fetchAd()
		{
			// The ad object is built and loaded on the UI thread; interstitial stays null until
			// that task has run.
			owner.main.runOnUiThread(new AdMobLoadTask(this));
		}

		public void showAd()
		{
			FlurryHelper.logEvent("FullPageAdShown", "adProvider", "admob");
			interstitial.show();
		}

		AdMobAds(Interstitial owner)
		{
			this.owner = owner;
		}
	}

	static class AdMobLoadTask
		implements Runnable
	{

		final AdMobAds ads;

		public void run()
		{
			ads.interstitial = new InterstitialAd(ads.owner.main, "");
			AdRequest adrequest = new AdRequest();
			// The listener is attached before loadAd, so this request's receive or failure reaches
			// the owner.
			ads.interstitial.setAdListener(new AdMobListener(this));
			ads.interstitial.loadAd(adrequest);
		}

		AdMobLoadTask(AdMobAds ads)
		{
			this.ads = ads;
		}
	}

	static class AdMobListener
		implements AdListener
	{

		final AdMobLoadTask task;

		public void onDismissScreen(Ad ad)
		{
			Log.d("==010==", "onDismissScreen");
		}

		public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorcode)
		{
			Log.d("==010==", (new StringBuilder("failed to receive ad (")).append(errorcode).append(")").toString());
			task.ads.owner.nextProvider();
		}

		public void onLeaveApplication(Ad ad)
		{
			Log.d("==010==", "onLeaveApplication");
		}

		public void onPresentScreen(Ad ad)
		{
			Log.d("==010==", "onPresentScreen");
		}

		public void onReceiveAd(Ad ad)
		{
			Log.d("==010==", "onReceiveAd");
			task.ads.owner.playMaybe();
		}

		AdMobListener(AdMobLoadTask task)
		{
			this.task = task;
		}
	}

	static class ChartBoostAds
		implements Ads
	{

		/**
		 * Per-adapter lock and condition: ChartBoostWaitThread waits on them, and
		 * ChartBoostListener signals on load failure or before display.
		 */
		Condition cond;
		Lock lock;
		final Interstitial owner;

		public ChartBoostAds newInstance()
		{
			return new ChartBoostAds(owner);
		}

		public void fetchAd()
		{
			final ChartBoost cb = ChartBoost.getSharedChartBoost(owner.main);
			// Each fetch installs a listener tied to this adapter's lock on the shared ChartBoost
			// object.
			cb.setDelegate(new ChartBoostListener(this));
			owner.main.runOnUiThread(new ChartBoostCacheTask(this, cb));
		}

		public void showAd()
		{
			ChartBoost chartboost = ChartBoost.getSharedChartBoost(owner.main);
			// Nothing is shown or logged unless an interstitial is cached.
			if (chartboost.hasCachedInterstitial())
			{
				chartboost.showInterstitial();
				FlurryHelper.logEvent("FullPageAdShown", "adProvider", "chartboost");
			}
		}

		ChartBoostAds(Interstitial interstitial)
		{
			owner = interstitial;
			lock = new ReentrantLock();
			cond = lock.newCondition();
		}
	}

	static class ChartBoostListener extends ChartBoostDelegate
	{

		final ChartBoostAds ads;

		public void didClickInterstitial(View view)
		{
			Log.d("==010==", "didClickInterstitial");
		}

		public void didCloseInterstitial(View view)
		{
			Log.d("==010==", "didCloseInterstitial");
		}

		public void didDismissInterstitial(View view)
		{
			Log.d("==010==", "didDismissInterstitial");
		}

		public void didFailToLoadInterstitial()
		{
			Log.d("==010==", "didFailToLoadInterstitial");
			// Ends the wait early; the wait thread then decides only by hasCachedInterstitial.
			ads.lock.lock();
			try
			{
				ads.cond.signal();
			} finally
			{
				ads.lock.unlock();
			}
		}

		public boolean shouldDisplayInterstitial(View view)
		{
			Log.d("==010==", "shouldDisplayInterstitial");
			ads.lock.lock();
			try
			{
				ads.cond.signal();
			} finally
			{
				ads.lock.unlock();
			}
			return true;
		}

		public boolean shouldRequestInterstitial()
		{
			Log.d("==010==", "shouldRequestInterstitial");
			return true;
		}

		ChartBoostListener(ChartBoostAds ads)
		{
			this.ads = ads;
		}
	}

	static class ChartBoostCacheTask
		implements Runnable
	{

		final ChartBoostAds ads;
		final ChartBoost cb;

		public void run()
		{
			// Caching starts on the UI thread, but the up-to-five-second wait runs on a new thread
			// so the UI thread is not held.
			cb.cacheInterstitial();
			(new ChartBoostWaitThread(this)).start();
		}

		ChartBoostCacheTask(ChartBoostAds ads, ChartBoost cb)
		{
			this.ads = ads;
			this.cb = cb;
		}
	}

	static class ChartBoostWaitThread extends Thread
	{

		final ChartBoostCacheTask task;

		public void run()
		{
			// give chartboost up to 5 seconds to load the interstitial
			task.ads.lock.lock();
			try
			{
				// The await result is ignored. A signal sent before await starts is not kept, so
				// the wait may last the full five seconds; either way the cache check below
				// decides.
				task.ads.cond.await(5L, TimeUnit.SECONDS);
			} catch (InterruptedException interruptedexception)
			{
			} finally
			{
				task.ads.lock.unlock();
			}
			// A cached ad goes to playMaybe. Nothing cached after the wait goes to nextProvider,
			// so a load slower than five seconds counts as a failure.
			if (task.cb.hasCachedInterstitial())
			{
				task.ads.owner.playMaybe();
			} else
			{
				task.ads.owner.nextProvider();
			}
		}

		ChartBoostWaitThread(ChartBoostCacheTask task)
		{
			this.task = task;
		}
	}

	static class MMAds
		implements Ads
	{

		MMAdView interAdView;
		final Interstitial owner;

		public MMAds newInstance()
		{
			return new MMAds(owner);
		}

		public void fetchAd()
		{
			owner.main.runOnUiThread(new MMLoadTask(this));
		}

		public void showAd()
		{
			FlurryHelper.logEvent("FullPageAdShown", "adProvider", "millennialmedia");
			// interAdView is set by MMLoadTask on the UI thread before any callback can lead here.
			interAdView.display();
		}

		private MMAds(Interstitial interstitial)
		{
			owner = interstitial;
		}
	}

	static class MMLoadTask
		implements Runnable
	{

		final MMAds ads;

		public void run()
		{
			ads.interAdView = new MMAdView(ads.owner.main, "", "MMFullScreenAdTransition", true, null);
			ads.interAdView.setId(0x711e41a1);
			ads.interAdView.setListener(new MMListener(this));
			ads.interAdView.fetch();
		}

		MMLoadTask(MMAds ads)
		{
			this.ads = ads;
		}
	}

	static class MMListener
		implements MMAdView.MMAdListener
	{

		final MMLoadTask task;

		public void MMAdCachingCompleted(MMAdView mmadview, boolean flag)
		{
			Log.d("==010==", "MMAdCachingCompleted");
			// Plays only when check reports a usable ad; otherwise caching completion neither
			// plays nor advances the rotation.
			if (task.ads.interAdView.check())
			{
				task.ads.owner.playMaybe();
			}
		}

		public void MMAdClickedToNewBrowser(MMAdView mmadview)
		{
			Log.d("==010==", "MMAdClickedToNewBrowser");
		}

		public void MMAdClickedToOverlay(MMAdView mmadview)
		{
			Log.d("==010==", "MMAdClickedToOverlay");
		}

		public void MMAdFailed(MMAdView mmadview)
		{
			Log.d("==010==", "MMAdFailed");
			task.ads.owner.nextProvider();
		}

		public void MMAdOverlayLaunched(MMAdView mmadview)
		{
			Log.d("==010==", "MMAdOverlayLaunched");
		}

		public void MMAdRequestIsCaching(MMAdView mmadview)
		{
			Log.d("==010==", "MMAdRequestIsCaching");
		}

		public void MMAdReturned(MMAdView mmadview)
		{
			Log.d("==010==", "MMAdReturned");
		}

		MMListener(MMLoadTask task)
		{
			this.task = task;
		}
	}

	static class MobclixAds
		implements Ads
	{

		MobclixFullScreenAdView fsAdView;
		final Interstitial owner;

		public MobclixAds newInstance()
		{
			return new MobclixAds(owner);
		}

		public void fetchAd()
		{
			owner.main.runOnUiThread(new MobclixLoadTask(this));
		}

		public void showAd()
		{
			FlurryHelper.logEvent("FullPageAdShown", "adProvider", "mobclix");
			// Shows the ad that MobclixLoadTask requested; fsAdView is set on the UI thread before
			// onFinishLoad can lead here.
			fsAdView.displayRequestedAd();
		}

		MobclixAds(Interstitial interstitial)
		{
			owner = interstitial;
		}
	}

	static class MobclixLoadTask
		implements Runnable
	{

		final MobclixAds ads;

		public void run()
		{
			ads.fsAdView = new MobclixFullScreenAdView(ads.owner.main);
			ads.fsAdView.addMobclixAdViewListener(new MobclixListener(this));
			ads.fsAdView.requestAd();
		}

		MobclixLoadTask(MobclixAds ads)
		{
			this.ads = ads;
		}
	}

	static class MobclixListener
		implements MobclixFullScreenAdViewListener
	{

		final MobclixLoadTask task;

		/**
		 * Supplies no keywords or query for the request.
		 */
		public String keywords()
		{
			return null;
		}

		public void onDismissAd(MobclixFullScreenAdView mobclixfullscreenadview)
		{
			Log.d("==010==", "onDismissAd");
		}

		public void onFailedLoad(MobclixFullScreenAdView mobclixfullscreenadview, int i)
		{
			Log.d("==010==", "onFailedLoad");
			task.ads.owner.nextProvider();
		}

		public void onFinishLoad(MobclixFullScreenAdView mobclixfullscreenadview)
		{
			Log.d("==010==", "onFinishLoad");
			task.ads.owner.playMaybe();
		}

		public void onPresentAd(MobclixFullScreenAdView mobclixfullscreenadview)
		{
			Log.d("==010==", "onPresentAd");
		}

		public String query()
		{
			return null;
		}

		MobclixListener(MobclixLoadTask task)
		{
			this.task = task;
		}
	}

	static class NexageAds
		implements NexageInterstitialListener, Ads
	{

		private NexageInterstitial ad;
		final Interstitial owner;

		public NexageAds newInstance()
		{
			return new NexageAds(owner);
		}

		public void fetchAd()
		{
			// Constructing the object starts the request with this adapter as listener; it is kept
			// only once onInterstitialReceived returns it. Sharing adds a prefix, giving
			// test_interstitial instead of interstitial.
			new NexageInterstitial((new StringBuilder()).append(TalkingFriendsApplication.isSharingEnabled() ? "test_" : "").append("interstitial").toString(), owner.main, this);
		}

		public void onInterstitialDisplay(NexageInterstitial nexageinterstitial)
		{
			Log.d("==010==", "onInterstitialDisplay");
		}

		public void onInterstitialFailedToReceive(NexageInterstitial nexageinterstitial)
		{
			Log.d("==010==", "onInterstitialFailedToReceive");
			owner.nextProvider();
		}

		public void onInterstitialReceived(NexageInterstitial nexageinterstitial)
		{
			Log.d("==010==", "onInterstitialReceived");
			// Stored before playMaybe so that showAd finds it.
			ad = nexageinterstitial;
			owner.playMaybe();
		}

		public void showAd()
		{
			// Does nothing until an ad has been received.
			if (ad != null)
			{
				FlurryHelper.logEvent("FullPageAdShown", "adProvider", "nexage");
				ad.display(null);
			}
		}

		NexageAds(Interstitial interstitial)
		{
			owner = interstitial;
		}
	}

	/**
	 * Stored settings: provider names in the order they are tried, and the minimum number of
	 * seconds between shown ads.
	 */
	static class JSONResponse
		implements NonObfuscatable
	{

		String fullPageAdProviders[];
		long adFullScreenTimespan;

		JSONResponse()
		{
			// The fallback object built when nothing could be loaded uses this 300-second gap.
			adFullScreenTimespan = 300L;
		}
	}
}
