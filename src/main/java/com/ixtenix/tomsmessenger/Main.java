package com.ixtenix.tomsmessenger;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.addon.AddOnUrlBuilder;
import com.ixtenix.talkingfriends.addondownload.AbstractAddOnDownloader;
import com.ixtenix.talkingfriends.billing.BillingManager;
import com.ixtenix.talkingfriends.billing.google.GooglePlayBilling;
import com.ixtenix.talkingfriends.events.ActivityResult;
import com.ixtenix.talkingfriends.iap.IapPackStore;
import com.ixtenix.talkingfriends.vca.VcaManager;
import com.ixtenix.tomsmessenger.background.BackgroundManager;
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
    /** Add-on store settings and URLs (prefs "dlBaseUrl", "assetsURLPrefix", "addonLimit"). */
    AddOnUrlBuilder addOnUrlBuilder;
    /** Gold coin account: balance and add-on stock (vca.db). */
    VcaManager vcaManager;
    /** Gold coin packs sold in the store (prefs "iapuPacks"). */
    IapPackStore iapPackStore;
    /** In-app billing (Google Play). */
    BillingManager billingManager;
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
        backgroundManager = new BackgroundManager(this);
        rawWidth = displayMetrics.widthPixels;
        rawHeight = displayMetrics.heightPixels;
        launchUri = getIntent().getData();
        // The asset package is fetched when the installed assets lack their probe frame (first run).
        if (AbstractAddOnDownloader.readAnimationHeight(true) == -1) {
            new ExitOrContinueTask(this, config.getKey(), config.getTitle(),
                    TalkingFriendsApplication.getAssetsDirectory(),
                    getSharedPreferences("prefs", MODE_PRIVATE).getString("assetsURLPrefix", config.getCategory()),
                    config.getDescription(), this, 1).startDownload();
        }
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

    @Override
    protected void onResume() {
        super.onResume();
        paused2 = false;
    }

    @Override
    protected void onPause() {
        paused2 = true;
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        new Handler(Looper.getMainLooper()).post(new DataApplyTask(this, new ActivityResult(requestCode, resultCode, data)));
    }

    /** Hands an activity result to the listeners of event -8 (the image picker's, request 300). */
    void dispatchActivityResult(ActivityResult result) {
        getEventBus().fireEventWithData(-8, result);
    }

    @Override
    public VcaManager getVcaManager() {
        return vcaManager;
    }

    public BackgroundManager getDataModel() {
        return backgroundManager;
    }

    public BackgroundManager getBackgroundManager() {
        return backgroundManager;
    }
}
