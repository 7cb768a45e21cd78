/*
 * Sends the image to the gallery through the menu's shareImage(true). That path also shows the
 * success or failure panel.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.view.View;

final class WardrobeSharingGalleryClickListener
    implements View.OnClickListener {

    private WardrobeSharingMenu menu;

    WardrobeSharingGalleryClickListener(WardrobeSharingMenu menu) {
	this.menu = menu;
    }

    @Override
    public final void onClick(View arg0) {
	menu.shareImage(true);
    }
}
