package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import com.ixtenix.funnetworks.util.IntentHelper;
import com.ixtenix.talkingfriends.FlurryHelper;
import com.ixtenix.tomsmessengerfree.R;

/**
 * Runnable called when MMS menu item is clicked.
 */
final class ShareMmsRunnable implements Runnable {
    private WardrobeSharingMenu owner;
    
    ShareMmsRunnable(WardrobeSharingMenu owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        // The title is read from the owner's activity on each run, so the current locale's string
        // is used.
        String title = owner.proxy.getResources().getString(R.string.publish_menu_mms_intent);
        // The URI comes from the media scan client and may still be null if the scan has not
        // completed; the share text and mime type are passed alongside it.
        IntentHelper.sendSms(owner.proxy, owner.text, owner.scanner.getScannedUri(), owner.mimeType, title);
        // Logged after the share call returns, whether or not the user completes sending.
        FlurryHelper.logEvent("ShareMenuCompleted", "image", "mms");
    }
}
