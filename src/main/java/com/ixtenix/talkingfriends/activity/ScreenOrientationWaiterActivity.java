/*
 * Holds off launching a target activity until the device reaches the orientation passed in the
 * intent extras. The check runs once in onCreate and again on each configuration change. The
 * launched flag makes sure the target starts at most once before this activity finishes itself.
 */
package com.ixtenix.talkingfriends.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

public class ScreenOrientationWaiterActivity extends Activity {
    private static final String LOG_TAG = ScreenOrientationWaiterActivity.class.getName();

    private String mainPackageName;
    private String mainClassName;
    private boolean launched = false;

    private int requestedOrientation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(LOG_TAG, "onCreate() - " + this);

        Bundle bundle = getIntent().getExtras();
        this.mainPackageName = bundle.getString("mainPackageName");
        this.mainClassName = bundle.getString("mainClassName");

        if (bundle.containsKey("reqScreenOrientation")) {
            requestedOrientation = bundle.getInt("reqScreenOrientation");
        } else {
            // Without a requested orientation there is nothing to wait for, so creation fails.
            throw new IllegalArgumentException("Missing value for 'reqScreenOrientation' in bundle");
        }

        if (getResources().getConfiguration().orientation == requestedOrientation) {
            launchMainActivity();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.d(LOG_TAG, "onConfigurationChanged() - " + this);

        if (!launched && newConfig.orientation == requestedOrientation) {
            launchMainActivity();
        }
    }

    private void launchMainActivity() {
        Log.d(LOG_TAG, "ready() - " + this);

        launched = true;
        // Copying the incoming intent keeps its extras and flags; only the target class changes.
        Intent mainIntent = new Intent(getIntent());
        mainIntent.setClassName(mainPackageName, mainClassName);
        startActivity(mainIntent);
        // Finishing removes the waiter, so back does not return to it.
        finish();
    }
}
