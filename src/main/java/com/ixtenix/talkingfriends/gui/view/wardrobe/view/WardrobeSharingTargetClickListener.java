/*
 * Logs the chosen package, stores a launcher for that activity as the pending action, and calls
 * shareImage(false). The action is set first because shareImage may run it immediately.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.content.pm.ResolveInfo;
import android.view.View;

import com.ixtenix.talkingfriends.FlurryHelper;

final class WardrobeSharingTargetClickListener
	implements View.OnClickListener {

    private WardrobeSharingMenu menu;
    private ResolveInfo info;

    WardrobeSharingTargetClickListener(WardrobeSharingMenu menu, ResolveInfo info) {
	this.menu = menu;
	this.info = info;
    }

    @Override
    public final void onClick(View v) {

	FlurryHelper.logEvent("ShareMenuClicked", "image", info.activityInfo.packageName);

	// A new launcher on each click replaces whatever action was pending before.
	menu.pendingAction = new WardrobeSharingTargetLauncher(menu, info);
	menu.shareImage(false);
    }
}
