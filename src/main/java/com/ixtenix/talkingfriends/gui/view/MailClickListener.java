/*
 * Mail button handler for the about screen. It logs the newsletter-icon click, then calls
 * checkAndShowDialog(-4) and ignores what that call returns.
 */
package com.ixtenix.talkingfriends.gui.view;

import android.view.MotionEvent;
import android.view.View;

import com.ixtenix.funnetworks.ui.touch.TintTouchListener;
import com.ixtenix.talkingfriends.FlurryHelper;

final class MailClickListener extends TintTouchListener {

    private AboutScreen screen;
    
    MailClickListener(AboutScreen screen) {
        this.screen = screen;
    }
    
    @Override
    public final void onTouchUp(View v, MotionEvent e) {
        super.onTouchUp(v, e);
        // The click is logged before the dialog call, so it is recorded whatever the dialog does.
        FlurryHelper.logEvent("AboutScreen", "clicked", "subscribeToNewsletterIcon");
        screen.proxy.checkAndShowDialog(-4);
    }
}
