/*
 * Loads the ad configuration, builds an ordered list of ad providers from the configured priority
 * names (or from locale defaults), gives each one a weight, and runs a loop that keeps showing a
 * fresh banner. The providers are held in adProviders, and setupAdProviders must fill it before
 * start() can run the loop. The loop is posted to one background handler thread shared by every
 * instance; there it asks providers for ads in turn and moves the winning view into the active
 * container. Views are touched only through runOnUiThread, and where the background side must wait
 * for the UI thread it uses a Lock and Condition pair. Pausing stops the loop by nulling
 * adRefresher and interrupting the shared thread, which ends the loop at its next identity check
 * or wakes it from sleep.
 */
package com.ixtenix.talkingfriends.ad;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixtenix.funnetworks.util.FunNetworkUtils;
import com.ixtenix.funnetworks.util.NonObfuscatable;
import com.ixtenix.talkingfriends.MainProxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 
 * Performs all operations with ads
 */
public class AdManager {
	
	private static final String TAG = AdManager.class.getName();

	// Registered ad providers
	public static final String AD_PROVIDER_ADMOB = "adMob";
	/**
	 * Unlike the other names, which must match exactly, this one is matched as a prefix and
	 * carries a network code after a ':' in the priority list.
	 */
	public static final String AD_PROVIDER_OUTFIT7 = "outfit7";
	public static final String AD_PROVIDER_O7OFFLINE = "o7offline";
	public static final String AD_PROVIDER_MOBCLIX = "Mobclix";
	public static final String AD_PROVIDER_INMOBI = "InMobi";
	public static final String AD_PROVIDER_MILLENIAL_MEDIA = "MillenialMedia";
	public static final String AD_PROVIDER_ADON_TW = "VponTW";
	public static final String AD_PROVIDER_ADON_CN = "VponCN";
	public static final String AD_PROVIDER_CAULY = "cauly";
	public static final String AD_PROVIDER_YOUMI = "youmi";
	public static final String AD_PROVIDER_NEXAGE = "nexage";

	// Ad configuration JSON
	public static class JSONResponse implements NonObfuscatable {
		/**
		 * Seconds, taken from the static millisecond value when the object is built, so the
		 * default follows the last applied config; with the initial 30000 ms this is 30, and
		 * setup() turns it back into milliseconds.
		 */
		public int adRefreshInterval = (int)(AD_REFRESH_INTERVAL / 1000);
		public int adLoadTimeout = (int)(AD_REFRESH_TIMEOUT / 1000);
		/**
		 * Indexed in step with adProviders: entry i is the raw weight of provider i.
		 * ensureWeightsSize pads it with zeros when it is shorter.
		 */
		public List<Integer> adProviderWeights;
		/**
		 * Provider names in display priority; unknown names are ignored by setupAdProviders.
		 */
		public List<String> adProviderPriority;
		/**
		 * Upper bound on how many providers are asked at once on the first start; fewer than 2
		 * effective requests skips the parallel start.
		 */
		public int adParallelRequests = 2;
		/**
		 * Seconds in the config; setup() multiplies it in place into milliseconds, so 5 becomes
		 * 5000.
		 */
		public int adParallelWaitTime = 5;
		public JSONResponse() {
			adProviderWeights = new ArrayList<Integer>();
			adProviderPriority = new ArrayList<String>();
			
			// By default, the first provider gets the whole weight
			adProviderWeights.add(Integer.valueOf(100));
		}
	}
	
	/**
	 * Screen width in density-independent pixels, for example 720 px at density 2.0 gives 360.
	 */
	public int adWidth = 0;

	
	/**
	 * Static and only ever incremented, so the parallel initial request runs on the first start()
	 * in the process only.
	 */
	private static int nRunning;
	public MainProxy activity;
	/**
	 * Ordered and re-sorted by adProviderCycle; also used as the monitor that keeps
	 * setupAdProviders from clearing it while the loop iterates it.
	 */
	List<AdProvider> adProviders;
	/**
	 * Cache keyed by provider name, so each provider object is created once and reused across
	 * setups.
	 */
	Map<String, AdProvider> registeredProviders;
	/**
	 * Never started as a thread; it is posted as a Runnable, and its identity is the stop signal:
	 * the loop runs only while it equals this field.
	 */
	Thread adRefresher;
	/**
	 * Captured once from the active container and used to restore the width after a landscape
	 * YouMi ad.
	 */
	RelativeLayout.LayoutParams defLayoutParams;
	/**
	 * The active container shows the current ad; the inactive container holds views off screen
	 * while they load.
	 */
	int idActiveAd;
	int idInactiveAd;
	/**
	 * Written on the UI thread by hideAds and showAds; while true the loop shows nothing and
	 * retries on the short interval.
	 */
	boolean isHidden;
	/**
	 * Milliseconds; overwritten by setup() from the config value in seconds.
	 */
	public static long AD_REFRESH_TIMEOUT = 10 * 1000;
	static long AD_REFRESH_INTERVAL = 30 * 1000;
	/**
	 * Short retry delay used when no provider produced an ad in a round, instead of the full
	 * refresh interval.
	 */
	private static final long NO_WORKING_AD_PROVIDER_REFRESH_INTERVAL = 5 * 1000;
	
	/**
	 * One looper thread per process, started in the static block, runs every instance's refresh
	 * loop; interrupting it affects whatever runnable it is currently executing.
	 */
	static HandlerThread handlerThread;
	static {
		handlerThread = new HandlerThread("AdManagerHandlerThread");
		handlerThread.start();
	}
	private static Handler handler = new Handler(handlerThread.getLooper());
	
	private JSONResponse jsonResponse;
	/**
	 * Falls back to a default config when loading throws IOException or returns null, then
	 * converts the timing values from seconds to milliseconds; it changes the static intervals for
	 * all instances.
	 */
	private void setup() {
		try {
			jsonResponse = FunNetworkUtils.loadObject(activity, "jsonResponse", JSONResponse.class);
		} catch (IOException e) {
		}
		if (jsonResponse == null) {
			jsonResponse = new JSONResponse();
		}
		
		AD_REFRESH_INTERVAL = jsonResponse.adRefreshInterval * 1000;
		AD_REFRESH_TIMEOUT = jsonResponse.adLoadTimeout * 1000;
		// Converted in place, so startInitialReq compares elapsed milliseconds against it
		// directly.
		jsonResponse.adParallelWaitTime *= 1000;
	}
	
	
	/**
	 * Used as a Runnable on a pool thread rather than started itself; rc holds whether the
	 * provider delivered a fresh ad.
	 */
	class ProviderRequestThread extends Thread {
		boolean rc = false;
		AdProvider ap;
		
		ProviderRequestThread(AdProvider ap) {
			super();
			this.ap = ap;
		}
		
		@Override
		public void run() {
			rc = ap.requestFreshAd();
		}
	}
	
	/**
	 * Set by startInitialReq to the first provider that succeeded in parallel; the loop shows it
	 * first without requesting again, then clears it.
	 */
	AdProvider initialAdProvider;
	/**
	 * Runs on the calling thread and blocks until the posted UI work has run and the parallel wait
	 * has ended.
	 */
	private void startInitialReq() {
		if (adProviders.size() != 0) {			
			// size is the smallest of adParallelRequests, the number of weights and the number of
			// providers. For example, 2 requests with only 1 weight gives 1, and the parallel start is skipped.
			int size = Math.min(Math.min(jsonResponse.adParallelRequests, jsonResponse.adProviderWeights.size()), adProviders.size());
			if(size >= 2) {
				// Sorts the list first, so the parallel requests go to the first size providers in
				// that order.
				adProviderCycle();
				Lock lock = new ReentrantLock();
				final Condition condition = lock.newCondition();
				
				// The lock is held before posting so the UI runnable cannot signal until await()
				// has released it; a signal sent before the await would be lost and this thread
				// would wait forever.
				lock.lock();
				try {
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ViewGroup rl = (ViewGroup) activity.findViewById(idInactiveAd);
							ViewGroup rlActive = (ViewGroup) activity.findViewById(idActiveAd);
							rl.removeAllViews();
							rlActive.removeAllViews();
							// Each view is detached from any former parent and parked in the
							// inactive container before its provider is asked for an ad.
							for(int i = 0; i < size; i++) {
								AdProvider ap = adProviders.get(i);
								View view = ap.getAdView();
								ViewGroup parent = (ViewGroup)view.getParent();
								if (null != parent){
									parent.removeView(view);
								}
								rl.addView(view);
							}
							
							lock.lock();
							try {
								condition.signal();
							}
							finally {
								lock.unlock();
							}
						}
					});
					try {
						condition.await();
					} catch (InterruptedException e) {
					}
				}
				finally {
					lock.unlock();
				}
				
				// Futures come back in completion order, so the first provider to finish is
				// examined first, whatever its list position.
				CompletionService<Thread> compService = new ExecutorCompletionService<Thread>(
		                Executors.newCachedThreadPool());
				for(int i = 0; i < size; i++) {
					AdProvider ap = adProviders.get(i);
					ProviderRequestThread prt = new ProviderRequestThread(ap);
					// The same object is passed as the result, so result.get() returns the thread
					// object holding rc and the provider.
					compService.submit(prt, prt);
				}
				
				try {
					Future<Thread> result;
					// wait until one of them has a fresh ad or the wait time is over
					long startTime = System.currentTimeMillis();
					int alreadyPolled = 0;
					while (alreadyPolled< size) {
						long currentTime = System.currentTimeMillis();
						long timePassed = currentTime - startTime;
						// The whole wait is bounded by adParallelWaitTime, not per poll; for
						// example with 5000 ms, a failure after 1200 ms and a success after 3000
						// ms, the second provider wins at 3000 ms.
						if (timePassed >= jsonResponse.adParallelWaitTime) {
							break;
						}
						// Waits only for the time left; a null result means it timed out, and the
						// next check then ends the loop.
						result = compService.poll(
								jsonResponse.adParallelWaitTime - timePassed, TimeUnit.MILLISECONDS);
						if (result != null) {
							ProviderRequestThread prt = (ProviderRequestThread) result.get();
							// the first provider with a fresh ad is shown first
							if (prt.rc) {
								initialAdProvider = prt.ap;
								break;
							}
						}
						// Counts failed and timed-out polls alike, so the loop ends after size
						// results even if none succeeded, leaving initialAdProvider unchanged.
						alreadyPolled ++;
					}
				} catch (InterruptedException e) {
				} catch (ExecutionException e) {
				}
				// Same lock handshake as above, this time to empty the inactive container of the
				// parked views.
				lock.lock();
				try {
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ViewGroup rl = (ViewGroup) activity.findViewById(idInactiveAd);
							rl.removeAllViews();							
							
							lock.lock();
							try {
								condition.signal();
							}
							finally {
								lock.unlock();
							}
						}
					});
					try {
						condition.await();
					} catch (InterruptedException e) {
					}
				}
				finally {
					lock.unlock();
				}
			}
		}	
	}
	
	/**
	 * 
	 * @param activity game playing activity
	 * @param idActiveAd id of advertisement view
	 */
	public AdManager(MainProxy activity, int idActiveAd, int idInactiveAd) {
		this.activity = activity;
		this.idActiveAd = idActiveAd;
		this.idInactiveAd = idInactiveAd;
		// Providers are not created here; setupAdProviders must run before start() has anything to
		// show.
		registeredProviders = new HashMap<String, AdProvider>();
	}
	
	/**
	 * Creates and activates the list of AdProviders given by the
	 * ad configuration.
	 * @param adProvidersArrayName ad providers description, only logged
	 *        when the configuration can not be read
	 */
	public synchronized void setupAdProviders(String adProvidersArrayName, boolean initialSetup) {
		// Reloads the config on each call, so changed intervals and weights take effect on every
		// setup.
		setup();
		if (adProviders == null) {
			adProviders = new ArrayList<AdProvider>();
		}
		// Holding the list's monitor keeps the refresh loop, which syncs on the same list, from
		// iterating while it is cleared and refilled.
		synchronized(adProviders) {
			// Stops any running loop first: nulling the field ends its identity check, and the
			// interrupt wakes it if it is sleeping.
			if (null != adRefresher) {
				handlerThread.interrupt();
				adRefresher = null;
			}
			adProviders.clear();

			final ViewGroup rl = (ViewGroup) activity.findViewById(idActiveAd);
			final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl.getLayoutParams();
			try {
				adWidth = (int) (activity.getWindowManager().getDefaultDisplay().getWidth() / activity.displayMetrics.density);
			} catch (NullPointerException e1) {
				// On failure it returns with the list already cleared and before weights are set
				// or a loop is started.
				return;
			}
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					rl.setLayoutParams(params);
				}
			});
			
			// Initialize and activate ad providers
			if (adProviders.size() != 0) {
				setupWeights();
				start();
				return;
			}
			
			try {
				// Each known name adds its cached provider, creating it on first use; a name
				// listed twice adds the same instance twice, and Mobclix and Nexage are skipped
				// below API level 8.
				for (String currProvider : jsonResponse.adProviderPriority) {

					if (AD_PROVIDER_ADMOB.equals(currProvider)) {

						AdProvider ap = registeredProviders.get(AD_PROVIDER_ADMOB);
						if (null == ap){
							ap = new AmAdProvider(activity, this);
							registeredProviders.put(AD_PROVIDER_ADMOB, ap);
						}
						adProviders.add(ap);

					} else if (AD_PROVIDER_MOBCLIX.equals(currProvider) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
						AdProvider ap = registeredProviders.get(AD_PROVIDER_MOBCLIX);
						if (null == ap){
							ap = new MobclixAdProvider(activity, this);
							registeredProviders.put(AD_PROVIDER_MOBCLIX, ap);
						}
						adProviders.add(ap);

					} else if (AD_PROVIDER_INMOBI.equals(currProvider)) {
						AdProvider ap = registeredProviders.get(AD_PROVIDER_INMOBI);
						if (null == ap){
							ap = new InMobiAdProvider(activity, this);
							registeredProviders.put(AD_PROVIDER_INMOBI, ap);
						}
						adProviders.add(ap);

					} else if (AD_PROVIDER_MILLENIAL_MEDIA.equals(currProvider)) {
						AdProvider ap = registeredProviders.get(AD_PROVIDER_MILLENIAL_MEDIA);
						if (null == ap){
							ap = new MMAdProvider(activity, this);
							registeredProviders.put(AD_PROVIDER_MILLENIAL_MEDIA, ap);
						}
						adProviders.add(ap);
					} else if (AD_PROVIDER_O7OFFLINE.equals(currProvider)) {

						AdProvider ap = registeredProviders.get(AD_PROVIDER_O7OFFLINE);
						if (null == ap){
							ap = new O7OffLineAdProvider(activity, this);
							registeredProviders.put(AD_PROVIDER_O7OFFLINE, ap);
						}
						adProviders.add(ap);

					} else if (currProvider.startsWith(AD_PROVIDER_OUTFIT7)) {
						// Read configuration of the Outfit7 ad provider ("<name>:<code>")
						try {
							// For "outfit7p:CODE" the part before ':' ends with 'p', so extra
							// parameters are on and the code is "CODE"; a name without ':' gives
							// index -1, substring throws, and the entry is logged and skipped.
							int idx = currProvider.indexOf(":");
							boolean provideAdditionalParameters = currProvider.substring(0, idx).endsWith("p");
							String networkCode = currProvider.substring(idx + 1);
							// Each provider is created once and reused across setups. The network
							// code and parameters flag from later entries do not affect an already
							// registered provider.
							AdProvider ap = registeredProviders.get(AD_PROVIDER_OUTFIT7);
							if (null == ap){
								ap = new O7AdProvider(activity, networkCode, provideAdditionalParameters, this);
								registeredProviders.put(AD_PROVIDER_OUTFIT7, ap);
							}
							adProviders.add(ap);
						} catch (RuntimeException e) {
							String reason = "Invalid format of Outfit7 ad provider name in grid: " + currProvider;
							Log.e(TAG, reason, e);
						}
					} else if (AD_PROVIDER_ADON_TW.equals(currProvider)) {

						AdProvider ap = registeredProviders.get(AD_PROVIDER_ADON_TW);
						if (null == ap) {
							ap = new AdOnTWAdProvider(activity, this);
							registeredProviders.put(AD_PROVIDER_ADON_TW, ap);
						}
						adProviders.add(ap);

					} else if (AD_PROVIDER_ADON_CN.equals(currProvider)) {

						AdProvider ap = registeredProviders.get(AD_PROVIDER_ADON_CN);
						if (null == ap) {
							ap = new AdOnCNAdProvider(activity, this);
							registeredProviders.put(AD_PROVIDER_ADON_CN, ap);
						}
						adProviders.add(ap);

					} else if (AD_PROVIDER_CAULY.equals(currProvider)) {

						AdProvider ap = registeredProviders.get(AD_PROVIDER_CAULY);
						if (null == ap) {
							ap = new CaulyAdProvider(activity, this);
							registeredProviders.put(AD_PROVIDER_CAULY, ap);
						}
						adProviders.add(ap);

					} else if (AD_PROVIDER_YOUMI.equals(currProvider)) {

						AdProvider ap = registeredProviders.get(AD_PROVIDER_YOUMI);
						if (null == ap) {
							ap = new YouMiAdProvider(activity, this);
							registeredProviders.put(AD_PROVIDER_YOUMI, ap);
						}
						adProviders.add(ap);

					} else if (AD_PROVIDER_NEXAGE.equals(currProvider) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {

						AdProvider ap = registeredProviders.get(AD_PROVIDER_NEXAGE);
						if (null == ap) {
							ap = new NexageAdProvider(activity, this);
							registeredProviders.put(AD_PROVIDER_NEXAGE, ap);
						}
						adProviders.add(ap);
					}
					
				}

			} catch (Exception e) {
				// Any failure, such as a null priority list, keeps the providers added so far.
				Log.w(TAG, e.getMessage(), e);
				Log.w(TAG, "AdProviders JSON array: " + adProvidersArrayName);
			}
			
			// If not even one AdProvider was added, add default AdProviders
			// corresponding to locale.
			if (adProviders.size() == 0) {
				// Runs only when the config yielded no provider at all.
				setupDefaultAdProviders();
			}
			
			// The offline provider is always appended last, so the list is never empty after
			// setup; if it was also configured it appears twice.
			AdProvider ap = registeredProviders.get(AD_PROVIDER_O7OFFLINE);
			if (null == ap){
				ap = new O7OffLineAdProvider(activity, this);
				registeredProviders.put(AD_PROVIDER_O7OFFLINE, ap);
			}
			adProviders.add(ap);
		}
		setupWeights();
		start();
	}
	
	// adProviderWeights.size() must be >= ad.AdProviders.size()
	private void ensureWeightsSize() {
		// Pads with zero weights so every provider index has an entry; it changes the loaded
		// config list in place.
		while (jsonResponse.adProviderWeights.size() < adProviders.size()) {
			jsonResponse.adProviderWeights.add(Integer.valueOf(0));
		}
	}
	
	/**
	 * Weight i is raw weight i over the sum of all nonzero weights, and the delta is the smallest
	 * nonzero weight over that sum. For [60, 30, 10] that gives 0.6, 0.3 and 0.1 with delta 0.1;
	 * the default [100] with three providers pads to [100, 0, 0] and gives 1.0, 0, 0 with delta
	 * 1.0.
	 */
	private void setupWeights() {
		// Setup AdProvider weight
		int weightSum = 0;
		int minWeight = 0;
		ensureWeightsSize();
		for (Integer weight : jsonResponse.adProviderWeights) {
			if (weight != 0) {
				weightSum += weight;
				if (minWeight == 0 || weight < minWeight) {
					minWeight = weight;
				}
			}
		}
		
		for (int i = 0; i < adProviders.size(); i++) {
			// Weights beyond the provider count still count in the sum, so [50, 50] with one
			// provider gives it 0.5; if every weight is zero the float division yields NaN rather
			// than throwing.
			adProviders.get(i).setWeight((float)jsonResponse.adProviderWeights.get(i) / (float)weightSum);
			adProviders.get(i).setWeightDelta((float)minWeight / (float)weightSum);
		}
	}
	
	/**
	 * Appends providers to the list by locale, reusing cached instances; unlike the configured
	 * path, it adds Mobclix with no API-level check.
	 */
	private void setupDefaultAdProviders() {
		AdProvider ap;
		
		String lang = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry();
		
		// Chinese locales get both Vpon providers first, with the one for the device's region
		// leading; other Chinese regions get neither here.
		if ("zh".equalsIgnoreCase(lang)) {
			if ("CN".equalsIgnoreCase(country)) {
				ap = registeredProviders.get(AD_PROVIDER_ADON_CN);
				if (null == ap) {
					ap = new AdOnCNAdProvider(activity, this);
					registeredProviders.put(AD_PROVIDER_ADON_CN, ap);
				}
				adProviders.add(ap);
				ap = registeredProviders.get(AD_PROVIDER_ADON_TW);
				if (null == ap) {
					ap = new AdOnTWAdProvider(activity, this);
					registeredProviders.put(AD_PROVIDER_ADON_TW, ap);
				}
				adProviders.add(ap);
			} else if ("TW".equalsIgnoreCase(country)) {
				ap = registeredProviders.get(AD_PROVIDER_ADON_TW);
				if (null == ap) {
					ap = new AdOnTWAdProvider(activity, this);
					registeredProviders.put(AD_PROVIDER_ADON_TW, ap);
				}
				adProviders.add(ap);
				ap = registeredProviders.get(AD_PROVIDER_ADON_CN);
				if (null == ap) {
					ap = new AdOnCNAdProvider(activity, this);
					registeredProviders.put(AD_PROVIDER_ADON_CN, ap);
				}
				adProviders.add(ap);
			}
		}
		
		// Only the order differs: CN and KR put AdMob first, every other country puts InMobi
		// first.
		if (country.equalsIgnoreCase("CN") || country.equalsIgnoreCase("KR")) {
			ap = registeredProviders.get(AD_PROVIDER_ADMOB);
			if (null == ap){
				ap = new AmAdProvider(activity, this);
				registeredProviders.put(AD_PROVIDER_ADMOB, ap);
			}
			adProviders.add(ap);
			
			ap = registeredProviders.get(AD_PROVIDER_INMOBI);
			if (null == ap) {
				ap = new InMobiAdProvider(activity, this);
				registeredProviders.put(AD_PROVIDER_INMOBI, ap);
			}
			adProviders.add(ap);
			
			ap = registeredProviders.get(AD_PROVIDER_MILLENIAL_MEDIA);
			if (null == ap) {
				ap = new MMAdProvider(activity, this);
				registeredProviders.put(AD_PROVIDER_MILLENIAL_MEDIA, ap);
			}
			adProviders.add(ap);
			
			ap = registeredProviders.get(AD_PROVIDER_MOBCLIX);
			if (null == ap){
				ap = new MobclixAdProvider(activity, this);
				registeredProviders.put(AD_PROVIDER_MOBCLIX, ap);
			}
			adProviders.add(ap);
			
		} else {
			ap = registeredProviders.get(AD_PROVIDER_INMOBI);
			if (null == ap) {
				ap = new InMobiAdProvider(activity, this);
				registeredProviders.put(AD_PROVIDER_INMOBI, ap);
			}
			adProviders.add(ap);
			
			ap = registeredProviders.get(AD_PROVIDER_MILLENIAL_MEDIA);
			if (null == ap) {
				ap = new MMAdProvider(activity, this);
				registeredProviders.put(AD_PROVIDER_MILLENIAL_MEDIA, ap);
			}
			adProviders.add(ap);
			
			ap = registeredProviders.get(AD_PROVIDER_ADMOB);
			if (null == ap){
				ap = new AmAdProvider(activity, this);
				registeredProviders.put(AD_PROVIDER_ADMOB, ap);
			}
			adProviders.add(ap);
			
			ap = registeredProviders.get(AD_PROVIDER_MOBCLIX);
			if (null == ap){
				ap = new MobclixAdProvider(activity, this);
				registeredProviders.put(AD_PROVIDER_MOBCLIX, ap);
			}
			adProviders.add(ap);
			
		}
		
		// Both Vpon providers are appended for every locale, so zh-CN and zh-TW devices list each
		// of them twice.
		ap = registeredProviders.get(AD_PROVIDER_ADON_TW);
		if (null == ap) {
			ap = new AdOnTWAdProvider(activity, this);
			registeredProviders.put(AD_PROVIDER_ADON_TW, ap);
		}
		adProviders.add(ap);
		
		ap = registeredProviders.get(AD_PROVIDER_ADON_CN);
		if (null == ap) {
			ap = new AdOnCNAdProvider(activity, this);
			registeredProviders.put(AD_PROVIDER_ADON_CN, ap);
		}
		adProviders.add(ap);
		
		return;
	}
	
	/**
	 * Resets showQuota once all providers have spent it and sorts the providers.
	 */
	final void adProviderCycle() {
		// When every provider has spent its quota, all quotas are reset before sorting; an empty
		// list counts as all spent and resets nothing.
		int countDepletedAdProviders = 0;
		for (AdProvider aps : adProviders) {
			if (aps.isShowQuotaSpent()) {
				countDepletedAdProviders++;
			}
		}
		if (countDepletedAdProviders == adProviders.size()) {
			for (AdProvider aps : adProviders) {
				aps.resetShowQuota();
			}
		}
		// The order comes from AdProvider's own comparison, and the loop tries providers in that
		// order.
		Collections.sort(adProviders);
	}
	
	/**
	 * Starts refresh messaging loop.
	 */
	final void start() {
		// With no provider list yet, nothing starts; setupAdProviders must have run first.
		if (adProviders == null) {
			return;
		} else if (nRunning++ == 0) {
			startInitialReq();
		}
		// run() executes on the shared handler thread, not on a thread of its own, because the
		// object is only posted, never started.
		adRefresher = new Thread("AdManagerHandlerThread") {
			
			@Override
			public void run() {
				try {
					ViewGroup rl = (ViewGroup) activity.findViewById(idInactiveAd);
					ViewGroup rlActive = (ViewGroup) activity.findViewById(idActiveAd);
					// Kept from the first run so later runs restore the original width, not one
					// changed for YouMi.
					if (defLayoutParams == null) {
						defLayoutParams = (RelativeLayout.LayoutParams) rlActive.getLayoutParams();
					}
					
					// Each pass tries providers in order until one shows an ad, then sleeps;
					// replacing or nulling adRefresher ends the loop.
					while (this == adRefresher) {
						boolean adFetched = false;
						// Same monitor as setupAdProviders, so the list cannot be cleared during a
						// pass.
						synchronized(adProviders) {
							adProviderCycle();
							for (final AdProvider aps : adProviders) {
								boolean initialOne = false;
								// After a parallel start, providers before the winner are skipped
								// and the winner is used once without a new request, because its
								// ad was already loaded.
								if (initialAdProvider != null) {
									if (aps != initialAdProvider) {
										continue;
									} else {
										initialAdProvider = null;
										initialOne = true;
									}
								}
								
								// While hidden, the pass ends with no ad fetched, so the short
								// retry interval applies.
								if (isHidden) {
									break;
								}
								// Clears this thread's interrupt flag before leaving so the shared
								// handler thread is not left interrupted for the next posted loop.
								if (this != adRefresher) {
									interrupted();
									return;
								} else {
									final View adView = aps.getAdView();
									final Lock lock = new ReentrantLock();
									final Condition condition = lock.newCondition();
									
									// A view already in the active container is not parked again;
									// others go to the inactive container first, with the same
									// lock handshake as in startInitialReq.
									if (rlActive.indexOfChild(adView) < 0) {
										lock.lock();
										try {
											activity.runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													lock.lock();
													try {
														ViewGroup parent = (ViewGroup)adView.getParent();
														if (null != parent){
															parent.removeView(adView);
														}
														
														rl.addView(adView);
														condition.signal();
													}
													finally {
														lock.unlock();
													}
												}
											});
											
											try {
												condition.await();
											} catch (InterruptedException e) {
											}
										}
										finally {
											lock.unlock();
										}
									}
									
									final View adView1 = aps.getAdView();
									// requestFreshAd blocks this thread; the view leaves the
									// inactive container whether the request succeeds or fails.
									if (initialOne || aps.requestFreshAd()) {
										if (rl.indexOfChild(adView1) >= 0) {
											activity.runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													rl.removeView(adView1);
												}
											});
										}
									} else {
										// do not set ad for not successful ad refresh
										if (rl.indexOfChild(adView1) >= 0) {
											activity.runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													rl.removeView(adView1);
												}
											});
										}
										// Moves on to the next provider in the sorted order.
										continue;
									}
									
									if (this != adRefresher) {
										interrupted();
										return;
									} else if (rlActive.indexOfChild(adView1) == -1) {
										// Only the first child is removed, which holds while the
										// active container has at most one ad view.
										final View childAt = rlActive.getChildAt(0);
										if (null != childAt) {
											activity.runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													rlActive.removeView(childAt);
												}
											});
										}
										
										activity.runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												ViewGroup parent = (ViewGroup)adView1.getParent();
												if (null != parent){
													parent.removeView(adView1);
												}
												RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlActive.getLayoutParams();
												// In landscape a YouMi banner is limited to the
												// screen height, for example 720 on a 1280 by 720
												// display; every other case gets the remembered
												// default width.
												if (aps instanceof YouMiAdProvider && (activity.displayMetrics.widthPixels > activity.displayMetrics.heightPixels)) {
													layoutParams.width = activity.displayMetrics.heightPixels;
												} else {
													layoutParams.width = defLayoutParams.width;
												}
												rlActive.addView(adView1);
												aps.onAddView();
											}
										});
									}
									
									if (this != adRefresher) {
										interrupted();
										return;
									} else {
										// Spending quota after each shown ad lets the next cycle
										// reorder providers and eventually reset the quotas.
										aps.spendShowQuota();
										adFetched = true;
										break;
									}
								}
							}
						}
						if (this != adRefresher) {
							interrupted();
							return;
						} else {
							try {
								// Success waits the full refresh interval (30000 ms by default); a
								// failed or hidden pass retries after 5000 ms.
								if (!adFetched) {
									// do not wait AD_REFRESH_INTERVAL for refresh in case 'there is no working AD provider at all'
									sleep(NO_WORKING_AD_PROVIDER_REFRESH_INTERVAL);
								} else {
									sleep(AD_REFRESH_INTERVAL);
								}
							} catch (InterruptedException ie) {
								// An interrupt during sleep comes from onPause or
								// setupAdProviders; the flag is cleared and the loop ends.
								interrupted();
								return;
							}
						}
					}
				}
				catch (Throwable t) {
					// clear the interrupted flag before rethrowing
					interrupted();
					throw t;
				}
				// Clears any interrupt aimed at this loop so it cannot break the sleep of the next
				// loop run on the shared thread.
				interrupted();
			}
		};
		// Posting queues the loop behind any loop still running on the handler thread.
		handler.post(adRefresher);
	}
	
	/**
	 * Hides ad view.
	 */
	public void hideAds() {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Set on the UI thread; the loop checks it before each provider and stops showing
				// ads while it is true.
				isHidden = true;
				final ViewGroup rl = (ViewGroup) activity.findViewById(idActiveAd);
				rl.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Shows ad view.
	 */
	public void showAds() {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The loop resumes showing ads on its next pass, within the short retry interval.
				isHidden = false;
				final ViewGroup rl = (ViewGroup) activity.findViewById(idActiveAd);
				rl.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Stops refresh messaging loop.
	 */
	public void onPause() {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Stops the loop the same way setupAdProviders does: the nulled field fails the
				// identity check and the interrupt wakes a sleep.
				if (null != adRefresher) {
					handlerThread.interrupt();
					adRefresher = null;
				}
			}
		});
	}
	
	/**
	 * Restarts refresh messaging loop.
	 */
	public void onResume() {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Starts a new loop only if none is registered; start() then runs on the UI
				// thread.
				if (null == adRefresher) {
					start();
				}
			}
		});
	}

}
