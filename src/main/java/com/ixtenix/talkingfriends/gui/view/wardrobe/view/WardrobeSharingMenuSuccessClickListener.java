/*
 * Clicking the success panel hides it and shows the main list again, the same as the first branch
 * of handleBack.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.view.View;

final class WardrobeSharingMenuSuccessClickListener
	implements View.OnClickListener {

    private WardrobeSharingMenu menu;

    WardrobeSharingMenuSuccessClickListener(WardrobeSharingMenu menu) {
	this.menu = menu;
    }

    @Override
    public final void onClick(View v) {
	menu.successView.setVisibility(View.GONE);
	menu.mainView.setVisibility(View.VISIBLE);
    }
}
