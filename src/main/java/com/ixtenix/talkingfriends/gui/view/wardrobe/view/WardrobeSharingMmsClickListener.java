/*
 * Stores an MMS send as the menu's pending action, then calls shareImage(false). The action is set
 * first because shareImage runs it at once when the image is already saved.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.view.View;

import com.ixtenix.talkingfriends.FlurryHelper;

final class WardrobeSharingMmsClickListener
	implements View.OnClickListener {

    private WardrobeSharingMenu menu;

    WardrobeSharingMmsClickListener(WardrobeSharingMenu menu) {
	this.menu = menu;
    }

    @Override
    public final void onClick(View v) {

		// Logs a share-menu event with "mms" as its target.
		FlurryHelper.logEvent("ShareMenuClicked", "image", "mms");

	menu.pendingAction = new ShareMmsRunnable(menu);
	menu.shareImage(false);
    }
}
