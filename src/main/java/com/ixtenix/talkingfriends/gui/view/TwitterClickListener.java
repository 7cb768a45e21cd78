/*
 * Opens the Twitter link from the about screen. It reads the "aboutTWUrl" preference as is, with
 * no formatting, and opens it with ACTION_VIEW.
 */
package com.ixtenix.talkingfriends.gui.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.ixtenix.funnetworks.ui.touch.TintTouchListener;
import com.ixtenix.talkingfriends.FlurryHelper;

final class TwitterClickListener extends TintTouchListener {

    private AboutScreen screen;
    private SharedPreferences prefs;
    
    TwitterClickListener(AboutScreen screen, SharedPreferences prefs) {
        this.screen = screen;
        this.prefs = prefs;
    }
    
    @Override
    public final void onTouchUp(View v, MotionEvent e) {
        super.onTouchUp(v, e);
        // Goes ahead only when checkAndShowDialog(-9) returns null; otherwise nothing is logged or
        // opened.
        if (screen.proxy.checkAndShowDialog(-9) == null) {
            FlurryHelper.logEvent("AboutScreen", "clicked", "twitterIcon");
            screen.proxy.startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(prefs.getString("aboutTWUrl", ""))));
        }
    }
}
