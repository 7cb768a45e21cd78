/*
 * Points the menu's current share intent at the chosen activity by package and class name, then
 * starts it. The intent is read at run time, so it carries the extras of the latest show().
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.content.pm.ResolveInfo;

final class WardrobeSharingTargetLauncher
	implements Runnable {

    private WardrobeSharingMenu menu;
    private ResolveInfo info;

    WardrobeSharingTargetLauncher(WardrobeSharingMenu menu, ResolveInfo info) {
	this.menu = menu;
	this.info = info;
    }

    @Override
    public final void run() {
	// An explicit component sends the intent to this one activity without showing a chooser.
	menu.shareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
	menu.proxy.startActivity(menu.shareIntent);
    }
}
