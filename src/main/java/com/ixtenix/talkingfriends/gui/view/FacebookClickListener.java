/*
 * Opens the Facebook link from the about screen. It builds the URL by formatting the "aboutFBUrl"
 * preference with the screen's label and opens it with ACTION_VIEW.
 */
package com.ixtenix.talkingfriends.gui.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.ixtenix.funnetworks.ui.touch.TintTouchListener;
import com.ixtenix.talkingfriends.FlurryHelper;

final class FacebookClickListener extends TintTouchListener {

    private AboutScreen screen;
    private SharedPreferences prefs;
    
    FacebookClickListener(AboutScreen screen, SharedPreferences prefs) {
        this.screen = screen;
        this.prefs = prefs;
    }
    
    @Override
    public final void onTouchUp(View v, MotionEvent e) {
        super.onTouchUp(v, e);
        // The link opens only when checkAndShowDialog(-9) returns null; otherwise that dialog
        // result stops it and nothing is logged.
        if (screen.proxy.checkAndShowDialog(-9) == null) {
            FlurryHelper.logEvent("AboutScreen", "clicked", "facebookIcon");
            screen.proxy.startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(prefs.getString("aboutFBUrl", ""), screen.label))));
        }
    }
}
