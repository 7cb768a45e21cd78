package com.ixtenix.talkingfriends;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import com.ixtenix.engine.VideoRecorder;
import com.ixtenix.engine.animation.FrameData;
import com.ixtenix.engine.audio.AudioSink;
import com.ixtenix.talkingfriends.addon.AddOnManager;
import com.ixtenix.funnetworks.NetworkUrls;
import com.ixtenix.funnetworks.grid.GridManager;
import com.ixtenix.funnetworks.grid.GridView;
import com.ixtenix.funnetworks.news.NewsController;
import com.ixtenix.talkingfriends.events.EventBus;
import com.ixtenix.talkingfriends.offers.OfferProvider;
import com.ixtenix.talkingfriends.vca.VcaManager;
import com.ixtenix.talkingfriends.gui.dialog.DialogSpec;
import com.ixtenix.talkingfriends.gui.dialog.PromoDialogs;
import com.ixtenix.talkingfriends.gui.dialog.PromoGate;
import com.ixtenix.talkingfriends.gui.dialog.ProxyAcceptAction;
import com.ixtenix.talkingfriends.gui.dialog.ProxyChoiceAction;
import com.ixtenix.talkingfriends.gui.view.AboutScreen;
import com.ixtenix.talkingfriends.gui.view.wardrobe.WardrobeScreen;
import com.ixtenix.talkingfriends.push.GcmIntentService;
import com.ixtenix.talkingfriends.push.PushEventPublisher;
import com.ixtenix.talkingfriends.push.PushNotificationHelper;
import com.ixtenix.tomsmessengerfree.R;
import com.ixtenix.ui.BubbleQueue;
import com.ixtenix.ui.CrashReporter;
import com.ixtenix.ui.SystemUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Base of the app's main activity: layout scale, soft pause while overlay screens are open, the
 * stack of open screens, the event bus and the reward bubbles.
 */
public abstract class MainProxy extends Activity {

	/** Design size of the screen that layout coordinates are given in. */
	static final float DESIGN_WIDTH = 320f, DESIGN_HEIGHT = 480f;

	/** The reward bubbles, shown one after another. */
	public static final BubbleQueue engineHelper = new BubbleQueue();

	/**
	 * Run by the first softPause and the last softResume.
	 */
	public final List<Runnable> startTasks = new ArrayList<Runnable>();
	public final List<Runnable> stopTasks = new ArrayList<Runnable>();
	/**
	 * The number of open overlay screens. Pausing and resuming happen only on the 0 to 1 and 1 to
	 * 0 steps.
	 */
	public int startedCount;
	public boolean paused;

	public DisplayMetrics displayMetrics;
	public float density;
	public float designRatioY;
	public float fitScale;
	public float offsetX;
	public float offsetY;
	/** UI scale factor. */
	public float suffix;

	private final LinkedList<LifecycleBase> handlers = new LinkedList<LifecycleBase>();
	private EventBus eventBus;
	private final SparseArray<Dialog> dialogs = new SparseArray<Dialog>();
	/** Base URL of the grid and news server; the setting funnetworks.urlBase points it elsewhere. */
	static final String GRID_URL = "http://127.0.0.1:8080/grid";

	/** The info screen. */
	AboutScreen mainView;
	public GridView gridController;
	public GridManager gridManager;
	NewsController newsController;
	PromoDialogs promoDialogs;
	PromoGate promoGate;
	PushNotificationHelper pushNotificationHelper;
	private final DataStore dataStore = new DataStore(this);
	/** The wardrobe; the main activity makes it once its add-on and coin managers exist. */
	protected WardrobeScreen wardrobeView;
	private boolean interstitialsLocked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TalkingFriendsApplication.setActivity(this);
		displayMetrics = getResources().getDisplayMetrics();
		density = displayMetrics.density;
		// The UI scale equals the display density, for example 1.5 on a 240 dpi screen.
		suffix = density;
		// The design height is scaled to the screen height: 800 px high gives 800 / 480 = 1.667.
		designRatioY = displayMetrics.heightPixels / DESIGN_HEIGHT;
		// Shrinks only when the height-scaled width overflows: 480x800 gives 480 / (320 * 1.667) =
		// 0.9, and wider screens give 1.
		fitScale = Math.min(1f, displayMetrics.widthPixels / (DESIGN_WIDTH * designRatioY));
		// Centers the scaled design: for 480x800 the width 480 leaves offsetX 0, and the height
		// 720 leaves offsetY 40.
		offsetX = (displayMetrics.widthPixels - DESIGN_WIDTH * designRatioY * fitScale) / 2;
		offsetY = (displayMetrics.heightPixels - DESIGN_HEIGHT * designRatioY * fitScale) / 2;
		eventBus = EventBus.getInstance();
		// made here, so that the main activity can set its listeners before the grid loads
		gridManager = new GridManager(this, 1);
		FlurryHelper.startSessionTimeout(this);
		GcmIntentService.setPushEvents(new PushEventPublisher(getEventBus()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		FlurryHelper.startSession(this);
	}

	@Override
	protected void onPause() {
		FlurryHelper.endSession(this);
		super.onPause();
	}

	/** The layout is set: makes the overlay screens and offers the crash report of the last run. */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mainView = new AboutScreen(this, R.id.infoContainer, getAppTitle(), false);
		gridController = new TrackedGridScreen(this, this, R.id.gridContainer);
		newsController = new NewsController(this, new TrackedScreen(this, R.id.newsContainer));
		NetworkUrls.setAppId(TalkingFriendsApplication.appId);
		NetworkUrls.setAppName(getPackageName());
		NetworkUrls.setVersion(SystemUtils.getAppVersion(this));
		NetworkUrls.setUdid(SystemUtils.getUdid(this));
		NetworkUrls.setUrlBase(System.getProperty("funnetworks.urlBase", GRID_URL));
		gridManager.setLoadListener(new NewsShowListener(newsController));
		if (newsController.shouldShow()) {
			newsController.show();
		}
		promoDialogs = new PromoDialogs(this);
		promoGate = new PromoGate(this);
		pushNotificationHelper = new PushNotificationHelper(this);
		pushNotificationHelper.registerIfStale();
		CrashReporter crashReporter = new CrashReporter(this);
		// Set before showReport, so an uncaught exception raised from then on reaches the reporter
		// too.
		Thread.setDefaultUncaughtExceptionHandler(crashReporter);
		crashReporter.showReport();
	}

	@Override
	protected void onDestroy() {
		// Cleared only if this is still the registered activity, since a newer one may have
		// replaced it.
		if (TalkingFriendsApplication.getActivity() == this) {
			TalkingFriendsApplication.setActivity(null);
		}
		super.onDestroy();
	}

	public EventBus getEventBus() {
		return eventBus;
	}

	/** The gold coin account. */
	public abstract VcaManager getVcaManager();

	/** Offer points not yet spent at the provider: spends them there, then credits them. */
	public void addOfferPoints(OfferProvider provider, int points) {
		// Zero, negative or below-minimum points do nothing. Points are spent at the provider
		// before they are credited.
		if (points > 0 && points >= provider.getMinPoints()) {
			provider.spendPoints(points);
			rewardPoints(provider, points);
		}
	}

	/** Offer points already spent at the provider become gold coins. */
	public abstract void rewardPoints(OfferProvider provider, int points);

	/** Name of the default preferences file, which the settings screen writes. */
	public String getPreferencesName() {
		return getPackageName() + "_preferences";
	}

	public void addStartCallback(Runnable task) {
		// runOnUiThread runs the change at once when on the UI thread, and otherwise posts it for
		// later.
		runOnUiThread(new AddResumeTask(this, task));
	}

	public void addEndCallback(Runnable task) {
		runOnUiThread(new AddIdleTask(this, task));
	}

	public void removeStartCallback(Runnable task) {
		runOnUiThread(new RemoveResumeTask(this, task));
	}

	public void removeEndCallback(Runnable task) {
		runOnUiThread(new RemoveIdleTask(this, task));
	}

	/** An overlay screen opened: the first one pauses the main screen and runs the start tasks. */
	public void softPause() {
		// Post-increment: only the 0 to 1 step pauses, and nested overlays just count.
		if (startedCount++ == 0) {
			paused = true;
			// A copy is iterated, so a task may add or remove tasks while running.
			for (Runnable task : new ArrayList<Runnable>(startTasks)) {
				task.run();
			}
		}
	}

	/** An overlay screen closed: the last one resumes the main screen and runs the stop tasks. */
	public void softResume() {
		// A resume at zero is ignored and never drives the count negative.
		if (startedCount > 0 && --startedCount == 0) {
			paused = false;
			for (Runnable task : new ArrayList<Runnable>(stopTasks)) {
				task.run();
			}
		}
	}

	public void addHandler(LifecycleBase handler) {
		// Removed first so a handler is listed once; adding it again moves it to the top.
		handlers.remove(handler);
		handlers.addFirst(handler);
	}

	public void removeHandler(LifecycleBase handler) {
		handlers.remove(handler);
	}

	@Override
	public void onBackPressed() {
		LifecycleBase top = handlers.peekFirst();
		// Only the top handler is asked. The default back action runs when there is none or when
		// it returns true.
		if (top == null || top.handleBack()) {
			super.onBackPressed();
		}
	}

	/** Shows the dialog under the id; returns it, or null when the activity is finishing. */
	public Dialog createDialog(int id, Dialog dialog) {
		if (isFinishing()) {
			return null;
		}
		// One dialog per id: a dialog already shown under this id is closed and replaced.
		dismiss(id);
		dialogs.put(id, dialog);
		dialog.show();
		return dialog;
	}

	/** The dialog under the id was accepted: it closes. */
	public void confirm(int id) {
		dismiss(id);
	}

	/** Closes the dialog under the id, if one is shown. */
	public void dismiss(int id) {
		Dialog dialog = dialogs.get(id);
		dialogs.remove(id);
		// A missing or already closed dialog is only forgotten.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/** Shows the dialog of the id when its rule says so and returns it, else null. */
	public Dialog checkAndShowDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case -1: // at start: the rate dialog, else the newsletter or promo video dialog
			if (promoGate.shouldShow()) {
				dialog = PromoGate.createRateDialog(this, new ProxyChoiceAction(this, id));
				// A null dialog means that rule said no, so the next dialog is tried.
				if (dialog == null) {
					dialog = promoDialogs.createPromoDialog("start", new ProxyChoiceAction(this, id));
				}
				if (dialog == null) { // else the push opt-in, until it is answered
					dialog = pushNotificationHelper.createNotificationDialog(new ProxyChoiceAction(this, id));
				}
			}
			break;
		case -4:
			dialog = promoDialogs.createSubscribeDialog("about", false, new ProxyChoiceAction(this, id));
			break;
		case -8: // an add-on character's download and purchase (CharacterBuyPreviewController)
		case -10:
		case -9:
		case -11: // links and purchases need the network
			if (!SystemUtils.isNetworkAvailable(this)) {
				dialog = DialogSpec.createNeutralDialog(this, -1, R.string.no_internet_connection, new ProxyAcceptAction(this, id));
			}
			break;
		case -13: // an add-on character's purchase needs the store's billing
			if (!dataStore.isAvailable()) {
				dialog = DialogSpec.createNeutralDialog(this, -1, R.string.billing_unavailable, new ProxyAcceptAction(this, id));
			}
			break;
		}
		// Every dialog goes through createDialog, so it is tracked by id and gives null while
		// finishing.
		return dialog == null ? null : createDialog(id, dialog);
	}

	/** The coin shop's rows ask through Android's managed dialogs: -5 the newsletter, -3 push notices. */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case -5:
			return promoDialogs.createSubscribeDialog("wardrobe", false, new ProxyChoiceAction(this, id));
		case -3:
			return pushNotificationHelper.createNotificationDialog(new ProxyChoiceAction(this, id), false);
		}
		// Other ids fall to Activity's default, which returns null.
		return super.onCreateDialog(id);
	}

	/** The dialog of the id was answered. */
	public void handleAction(int id) {
		// The dialog is forgotten, not dismissed; only the start dialog's answer is recorded.
		dialogs.remove(id);
		if (id == -1) {
			promoGate.recordAnswer();
		}
	}

	/** The dialog of the id was cancelled. */
	public void updateState(int id) {
		dialogs.remove(id);
	}

	/** The info screen's settings button: opens the settings. */
	public void onShown() {
		startActivity(new Intent().setClassName(this, "com.ixtenix.tomsmessenger.activity.Preferences"));
	}

	public DataStore getDataStore() {
		return dataStore;
	}

	public AboutScreen getMainView() {
		return mainView;
	}

	public GridView getGridController() {
		return gridController;
	}

	public GridManager getGridManager() {
		return gridManager;
	}

	/** The news pop-up that the main scene offers when it shows. */
	public NewsController getFunNetworkManager() {
		return newsController;
	}

	public WardrobeScreen getWardrobeView() {
		return wardrobeView;
	}

	/** The add-ons shown on the character; none until the main activity gives its own. */
	public AddOnManager getAddOnManager() {
		return null;
	}

	/** A recording has started; the main activity connects its sound to it. */
	public void registerRecorder(VideoRecorder recorder) {
	}

	/** The recording has stopped; the end of its timeline may still be added. */
	public void onRecordingFinished(VideoRecorder recorder) {
	}

	/** Image shown in the frames that pad a recording's end; none here. */
	public static String getPaddingImagePath() {
		return null;
	}

	/** The frames drawn over each other, each at its origin, on a bitmap the size of the first. */
	public Bitmap renderBitmap(List<FrameData> frames, boolean ignoreCache) {
		Bitmap result = null;
		Canvas canvas = null;
		for (FrameData frame : frames) {
			Bitmap bitmap = null;
			try {
				// A null frame, a read error or a missing bitmap skips that frame.
				bitmap = frame == null ? null : frame.getBitmap(this, ignoreCache);
			} catch (IOException e) {
			}
			if (bitmap == null) continue;
			// The first drawable frame sets the size, and larger later frames are clipped. If no
			// frame draws, the result is null.
			if (canvas == null) {
				// ARGB_8888 keeps transparency, so lower frames show through.
				result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				canvas = new Canvas(result);
			}
			canvas.drawBitmap(bitmap, frame.originX, frame.originY, null);
		}
		return result;
	}

	/** Longest recording, in milliseconds. */
	public int getRecordingLength() {
		// 30000 ms is 30 seconds.
		return 30000;
	}

	/** Where the microphone's samples go; null: the engine's default sink. */
	public AudioSink getAudioSink() {
		return null;
	}

	public String getAppTitle() {
		return TalkingFriendsApplication.getAppTitle();
	}

	/** Whether a full-page ad may be fetched: not once one was shown in this run. */
	public boolean canShowInterstitial() {
		return !interstitialsLocked;
	}

	/** A full-page ad was shown: no other one is fetched while this activity lives. */
	public void lockInterstitials() {
		// Never reset here; only a new activity instance allows another ad.
		interstitialsLocked = true;
	}

	/** A loaded full-page ad starts by itself only while nothing is in front of this window. */
	public boolean supportsTransitions() {
		return hasWindowFocus();
	}

	/** An ad named a wardrobe item the app does not know: the next grid load downloads the grid again. */
	public void onHidden() {
		// Mode 0 is MODE_PRIVATE, the file reload reads. The removed timestamp then reads as 0
		// there.
		getSharedPreferences("prefs", 0).edit().remove("lastGridDownload").commit();
	}
}
