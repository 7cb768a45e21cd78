package com.ixtenix.tomsmessenger;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ixtenix.talkingfriends.MainProxy;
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
    float rawWidth, rawHeight;
    TomsMessengerConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        config = new TomsMessengerConfig(this);
        rawWidth = displayMetrics.widthPixels;
        rawHeight = displayMetrics.heightPixels;
        launchUri = getIntent().getData();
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
}
