package com.ixtenix.tomsmessenger;

import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ixtenix.engine.GameEngine;
import com.ixtenix.engine.VideoRecorder;
import com.ixtenix.engine.audio.AudioSink;
import com.ixtenix.statemachine.State;
import com.ixtenix.statemachine.StateMachine;
import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.ad.AdManager;
import com.ixtenix.talkingfriends.ad.Interstitial;
import com.ixtenix.talkingfriends.ad.O7ChartBoost;
import com.ixtenix.talkingfriends.addon.AddOnUrlBuilder;
import com.ixtenix.talkingfriends.addondownload.AbstractAddOnDownloader;
import com.ixtenix.talkingfriends.addondownload.AddOnDownloader;
import com.ixtenix.talkingfriends.billing.BillingManager;
import com.ixtenix.talkingfriends.billing.google.GooglePlayBilling;
import com.ixtenix.talkingfriends.events.ActivityResult;
import com.ixtenix.talkingfriends.gui.SplashView;
import com.ixtenix.talkingfriends.gui.view.wardrobe.WardrobeScreen;
import com.ixtenix.talkingfriends.iap.IapPackStore;
import com.ixtenix.talkingfriends.offers.OfferProvider;
import com.ixtenix.talkingfriends.offers.Offers;
import com.ixtenix.talkingfriends.vca.VcaManager;
import com.ixtenix.talkingfriends.vca.VcaRewardManager;
import com.ixtenix.tomsmessenger.animation.FrameBuilder;
import com.ixtenix.tomsmessenger.animation.VoiceInputListener;
import com.ixtenix.tomsmessenger.background.BackgroundManager;
import com.ixtenix.tomsmessenger.character.CharacterManager;
import com.ixtenix.tomsmessenger.media.CharacterBuyPreviewController;
import com.ixtenix.tomsmessenger.media.GameState;
import com.ixtenix.tomsmessenger.media.MainState;
import com.ixtenix.tomsmessenger.scene.MainScene;
import com.ixtenix.tomsmessenger.sharing.gui.ShareMenu;
import com.ixtenix.tomsmessengerfree.R;

/**
 * The launcher activity: the main screen with the talking character.
 */
public class Main extends MainProxy {

    static String logTag = "Main";

    /** Hard pause: set while the activity is paused. */
    boolean paused2;
    /** Message link this activity was opened with. */
    Uri launchUri;
    /** The render surface, once it exists. */
    View renderView;
    public float rawWidth, rawHeight;
    TomsMessengerConfig config;
    /** Idle state of the main screen, the state machine's first. */
    MainState mainState;
    /** The recording state, where the recorder button leads. */
    State recordingState;
    /** Banner ads in the adActive container, and the full-page ad fetched after a recording. */
    AdManager adManager;
    Interstitial interstitial;
    /** Set once the banner providers are set up: a resume then restarts their refresher. */
    volatile boolean adsReady;
    /** Add-on store settings and URLs (prefs "dlBaseUrl", "assetsURLPrefix", "addonLimit"). */
    AddOnUrlBuilder addOnUrlBuilder;
    /** Gold coin account: balance and add-on stock (vca.db). */
    VcaManager vcaManager;
    /** Gold coin packs sold in the store (prefs "iapuPacks"). */
    IapPackStore iapPackStore;
    /** In-app billing (Google Play). */
    BillingManager billingManager;
    /** Gold coin rewards: daily, like, subscriptions, packs bought, offers. */
    VcaRewardManager currencyManager;
    /** Add-ons: catalogue, purchase and install state, enabled list. */
    com.ixtenix.talkingfriends.addon.AddOnManager addonManager;
    /** Buy and download panel of a not-ready add-on character. */
    CharacterBuyPreviewController characterPreview;
    BackgroundManager backgroundManager;
    /** The sharing menu, made on first open. */
    ShareMenu shareMenu;
    /** Characters: built-in and add-on ones, the current one. */
    CharacterManager dataStore2;
    /** The main screen's buttons. */
    MainScene scene;
    /** Shows a push message's long text while Main is in front. */
    LongMessageReceiver longMessageReceiver = new LongMessageReceiver(this);
    /** The start's splash. */
    SplashView splash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        config = new TomsMessengerConfig(this);
        addOnUrlBuilder = new AddOnUrlBuilder(this);
        // Loaded first: the VCA and add-on managers below are given it as their store inventory.
        addOnUrlBuilder.load();
        vcaManager = new VcaManager(this);
        vcaManager.setEventBus(getEventBus());
        vcaManager.setStoreInventory(addOnUrlBuilder);
        vcaManager.init();
        vcaManager.loadState();
        iapPackStore = new IapPackStore(this);
        iapPackStore.load();
        billingManager = new GooglePlayBilling(this, getEventBus());
        billingManager.isBillingSupported();
        getDataStore().billing = billingManager;
        addonManager = new com.ixtenix.talkingfriends.addon.AddOnManager(this);
        addonManager.setEventBus(getEventBus());
        addonManager.setPurchaseManager(billingManager);
        addonManager.setVcaManager(vcaManager);
        addonManager.setAddOnDownloader(new AddOnDownloader(this, addOnUrlBuilder, getAppTitle(), 2));
        addonManager.setStoreInventory(addOnUrlBuilder);
        addonManager.initialize();
        addonManager.initAddOns();
        // Takes billing, the VCA account, the packs and the add-ons, so it comes after all four
        // are set up.
        currencyManager = new VcaRewardManager(this, getEventBus(), billingManager, vcaManager, iapPackStore, addonManager);
        Offers.init(this);
        wardrobeView = new WardrobeScreen(this, iapPackStore, currencyManager);
        characterPreview = new CharacterBuyPreviewController(this);
        backgroundManager = new BackgroundManager(this);
        dataStore2 = new CharacterManager(this, addonManager, billingManager);
        dataStore2.init();
        dataStore2.reloadCharacters();
        scene = new MainScene(this);
        // Both states share the background and character managers, so they are built after the
        // characters are loaded.
        mainState = new MainState(this, scene, backgroundManager, dataStore2);
        recordingState = new GameState(this, backgroundManager, dataStore2);
        new AdditionalBackgroundLoader(this, backgroundManager).startDownload();
        gridManager.setReadyListener(new GridResetListener(this, iapPackStore, addOnUrlBuilder));
        gridManager.setChangeListener(new GridUpdateListener(this));
        gridManager.setStateListener(new GridToggleListener(this));
        // The display's size until setScreenSize replaces it.
        rawWidth = displayMetrics.widthPixels;
        rawHeight = displayMetrics.heightPixels;
        launchUri = getIntent().getData();
        O7ChartBoost.init(this);
        interstitial = new Interstitial(this);
        adManager = new AdManager(this, R.id.adActive, R.id.adInactive);
        // No banner is requested while an overlay screen covers the main screen.
        startTasks.add(new Runnable() {
            public void run() {
                adManager.hideAds();
            }
        });
        stopTasks.add(new Runnable() {
            public void run() {
                adManager.showAds();
            }
        });
        new Thread("AdSetup") {
            @Override
            public void run() {
                // The providers build their views on the UI thread and wait for them, so not on it.
                adManager.setupAdProviders("adProviderPriority", true);
                // Set last, so onResume calls adManager.onResume only once the providers exist;
                // volatile because onResume reads it on the UI thread.
                adsReady = true;
            }
        }.start();
        GameEngine.getInstance().initCounterHandler();
        // Before the posted tasks, which use the state machine.
        StateMachine.init();
        // the splash covers the window while the engine starts; once it hides, the main state is set
        GameEngine.getInstance().handler.post(new ShowSplashTask(this));
        GameEngine.getInstance().handler.post(new StartEngineTask(this));
        // The asset package is fetched when the installed assets lack their probe frame (first run).
        if (AbstractAddOnDownloader.readAnimationHeight(true) == -1) {
            new ExitOrContinueTask(this, config.getKey(), config.getTitle(),
                    TalkingFriendsApplication.getAssetsDirectory(),
                    getSharedPreferences("prefs", MODE_PRIVATE).getString("assetsURLPrefix", config.getCategory()),
                    config.getDescription(), this, 1).startDownload();
        }
    }

    @Override
    public com.ixtenix.talkingfriends.addon.AddOnManager getAddOnManager() {
        return addonManager;
    }

    public CharacterBuyPreviewController getCharacterPreview() {
        return characterPreview;
    }

    /** Starts Main anew, so that it reads the freshly unpacked assets. */
    void finishAndRestart() {
        finish();
        startActivity(new Intent(this, Main.class));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // So that a later getIntent() returns this intent, not the one Main was launched with.
        setIntent(intent);
        launchUri = intent.getData();
        // a message link opened while Main lives is played once Main is back
        if (launchUri != null) GameEngine.getInstance().handler.post(new LaunchPlayMessageTask(this));
    }

    /**
     * getStateMachine, getTouchZoneHost and getInstance all return the same StateMachine
     * singleton.
     */
    public static StateMachine getStateMachine() {
        return StateMachine.getInstance();
    }

    public static StateMachine getTouchZoneHost() {
        return StateMachine.getInstance();
    }

    public static StateMachine getInstance() {
        return StateMachine.getInstance();
    }

    public State getMainState() {
        return mainState;
    }

    /** Shows the splash over the window; it hides once it has shown long enough and the engine runs. */
    void showSplash() {
        splash = new SplashView(this);
        splash.showSplash(this, config.getCode());
        splash.hideAfterMinWaitTime(new StateChangeRunnable(this, true));
    }

    /**
     * First start: the main state is set, then a message link is played, else -1 starts it. The grid
     * loads from then on, since a downloaded grid resets the stores and enters the current state anew.
     */
    void afterColdStartSplash2() {
        getStateMachine().setCurrentState(mainState);
        gridManager.start(false);
        GameEngine.getInstance().handler.post(new LaunchPlayMessageTask(this));
    }

    /** Back from a pause: the current state is entered anew. */
    void afterHotStartSplash2() {
        GameEngine.getInstance().handler.post(new MainQueueTask(this));
    }

    /** Back from a pause under an open overlay screen: the state stays as the overlay left it. */
    void afterHotStartSplashUnderSoftPause2() {
    }

    public State getRecordingState() {
        return recordingState;
    }

    /** The microphone's samples go through the character's voice effect to the pitch processor. */
    @Override
    public AudioSink getAudioSink() {
        // A new filter for every call.
        return new AudioFilterCallback(this);
    }

    /** The talked-back voice and the mouth frames go into the recording. */
    @Override
    public void registerRecorder(VideoRecorder recorder) {
        GameEngine.getInstance().audioEngine.player.setListener(
                new VoiceInputListener(recorder, backgroundManager.getCurrent(), dataStore2.getCurrent()));
    }

    /** The end animation, the logo and the end sound close the recording. */
    @Override
    public void onRecordingFinished(VideoRecorder recorder) {
        new FrameBuilder(backgroundManager.getCurrent(), dataStore2.getCurrent()).fillTimeline(recorder);
    }

    /** Starts the engine's threads, loads its sounds, then starts listening. */
    void startEngine() {
        GameEngine.getInstance().start();
        GameEngine.getInstance().preloadSounds();
        // the microphone first: the audio engine's queue waits for it
        GameEngine.getInstance().startRecorder();
        GameEngine.getInstance().startAudioEngine();
    }

    /** The size photo backgrounds are cut to (ScrollBoundsListener gives a portrait layout's size). */
    void setScreenSize(int width, int height) {
        rawWidth = width;
        rawHeight = height;
    }

    /** While the grid (app wall) shows, the music stream that the app's sounds play on is muted. */
    void updateSound(boolean appWall) {
        ((AudioManager) getSystemService(AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_MUSIC,
                appWall ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared first, before any task below is posted.
        paused2 = false;
        // The setup thread may not be done by the first resume; its providers then get no onResume
        // call.
        if (adsReady) {
            adManager.onResume();
        }
        // Back from a pause (the cold start enters its first state after onCreate's tasks)
        if (getStateMachine().getCurrentState() != null) {
            GameEngine.getInstance().handler.post(new StartEngineTask(this));
            GameEngine.getInstance().handler.post(new StateChangeRunnable(this, false));
        } else if (splash != null && !splash.isSplashVisible()) {
            // the splash hid during a pause, which skipped the first state: the cold start goes on
            GameEngine.getInstance().handler.post(new ShowSplashTask(this));
            GameEngine.getInstance().handler.post(new StartEngineTask(this));
        }
        // resume: downloads that were stopped by the pause start again (event -1)
        getEventBus().fireEvent(-1);
        // Registered here and unregistered in onPause, so it only hears while Main is in front;
        // unregistering a receiver that isn't registered throws, so the two must stay paired.
        registerReceiver(longMessageReceiver, new IntentFilter(Intent.ACTION_MAIN));
    }

    @Override
    protected void onPause() {
        paused2 = true;
        // First, matching the registration at the end of onResume.
        unregisterReceiver(longMessageReceiver);
        adManager.onPause();
        GameEngine.getInstance().stop();
        GameEngine.getInstance().stopRecorder();
        // pause: running downloads stop (event -2)
        getEventBus().fireEvent(-2);
        // Last, after the engine and the microphone are stopped.
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Posted, so the result is applied after this callback returns, not inside it.
        new Handler(Looper.getMainLooper()).post(new DataApplyTask(this, new ActivityResult(requestCode, resultCode, data)));
    }

    /** Opens the sharing menu over the main screen (after a recording); true when it shows. */
    public boolean openSharingView() {
        if (shareMenu == null) {
            shareMenu = new ShareMenu(this, (ViewGroup) findViewById(R.id.sharingContainer));
        }
        return shareMenu.activate();
    }

    /** Closes the sharing menu; the main state machine goes back to the main state. */
    public void closeSharingView() {
        // Only after openSharingView: shareMenu is null until the menu is first opened.
        shareMenu.deactivate();
        StateMachine.getInstance().fireAction(-2);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the sharing menu first; the activity takes it only when there is no menu or
        // the menu leaves it.
        if (shareMenu == null || !shareMenu.dispatchBackPressed()) {
            super.onBackPressed();
        }
    }

    /** Fetches a full-page ad; it shows itself once loaded, if the time since the last one allows. */
    public void fetchInterstitialAd() {
        interstitial.fetchAd();
    }

    /** Hands an activity result to the listeners of event -8 (the image picker's, request 300). */
    void dispatchActivityResult(ActivityResult result) {
        getEventBus().fireEventWithData(-8, result);
    }

    @Override
    public VcaManager getVcaManager() {
        return vcaManager;
    }

    @Override
    public void rewardPoints(final OfferProvider provider, final int points) {
        // Zero and negative rewards are dropped; the claim is posted to the UI thread whichever
        // thread reports the points.
        if (points > 0) {
            runOnUiThread(new Runnable() {
                public void run() {
                    currencyManager.claimOfferReward(provider.getProviderID(), points);
                }
            });
        }
    }

    /**
     * The same manager as getBackgroundManager.
     */
    public BackgroundManager getDataModel() {
        return backgroundManager;
    }

    public BackgroundManager getBackgroundManager() {
        return backgroundManager;
    }

    /**
     * The same manager as getCharacterManager.
     */
    public CharacterManager getDataStore2() {
        return dataStore2;
    }

    public CharacterManager getCharacterManager() {
        return dataStore2;
    }

    /** The main state: its reload() shows the current character anew. */
    public MainState getCharacterView() {
        return mainState;
    }
}
