package com.ixtenix.tomsmessenger;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ixtenix.engine.GameEngine;
import com.ixtenix.statemachine.StateMachine;
import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.ad.Interstitial;
import com.ixtenix.talkingfriends.ad.O7ChartBoost;
import com.ixtenix.talkingfriends.addon.AddOnUrlBuilder;
import com.ixtenix.talkingfriends.addondownload.AbstractAddOnDownloader;
import com.ixtenix.talkingfriends.addondownload.AddOnDownloader;
import com.ixtenix.talkingfriends.billing.BillingManager;
import com.ixtenix.talkingfriends.billing.google.GooglePlayBilling;
import com.ixtenix.talkingfriends.events.ActivityResult;
import com.ixtenix.talkingfriends.gui.view.wardrobe.WardrobeScreen;
import com.ixtenix.talkingfriends.iap.IapPackStore;
import com.ixtenix.talkingfriends.offers.OfferProvider;
import com.ixtenix.talkingfriends.vca.VcaManager;
import com.ixtenix.talkingfriends.vca.VcaRewardManager;
import com.ixtenix.tomsmessenger.background.BackgroundManager;
import com.ixtenix.tomsmessenger.media.CharacterBuyPreviewController;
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
    /** The full-page ad fetched after a recording. */
    Interstitial interstitial;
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        config = new TomsMessengerConfig(this);
        addOnUrlBuilder = new AddOnUrlBuilder(this);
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
        currencyManager = new VcaRewardManager(this, getEventBus(), billingManager, vcaManager, iapPackStore, addonManager);
        wardrobeView = new WardrobeScreen(this, iapPackStore, currencyManager);
        characterPreview = new CharacterBuyPreviewController(this);
        backgroundManager = new BackgroundManager(this);
        new AdditionalBackgroundLoader(this, backgroundManager).startDownload();
        rawWidth = displayMetrics.widthPixels;
        rawHeight = displayMetrics.heightPixels;
        launchUri = getIntent().getData();
        O7ChartBoost.init(this);
        interstitial = new Interstitial(this);
        GameEngine.getInstance().initCounterHandler();
        StateMachine.init();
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
        setIntent(intent);
        launchUri = intent.getData();
    }

    public static StateMachine getStateMachine() {
        return StateMachine.getInstance();
    }

    public static StateMachine getTouchZoneHost() {
        return StateMachine.getInstance();
    }

    public static StateMachine getInstance() {
        return StateMachine.getInstance();
    }

    /** Starts the engine's threads, loads its sounds, then starts listening. */
    void startEngine() {
        GameEngine.getInstance().start();
        GameEngine.getInstance().preloadSounds();
        // the microphone first: the audio engine's queue waits for it
        GameEngine.getInstance().startRecorder();
        GameEngine.getInstance().startAudioEngine();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused2 = false;
        GameEngine.getInstance().handler.post(new StartEngineTask(this));
        // resume: downloads that were stopped by the pause start again (event -1)
        getEventBus().fireEvent(-1);
    }

    @Override
    protected void onPause() {
        paused2 = true;
        GameEngine.getInstance().stop();
        GameEngine.getInstance().stopRecorder();
        // pause: running downloads stop (event -2)
        getEventBus().fireEvent(-2);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        new Handler(Looper.getMainLooper()).post(new DataApplyTask(this, new ActivityResult(requestCode, resultCode, data)));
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
        if (points > 0) {
            runOnUiThread(new Runnable() {
                public void run() {
                    currencyManager.claimOfferReward(provider.getProviderID(), points);
                }
            });
        }
    }

    public BackgroundManager getDataModel() {
        return backgroundManager;
    }

    public BackgroundManager getBackgroundManager() {
        return backgroundManager;
    }
}
