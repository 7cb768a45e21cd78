/*
 * Consumes every touch on the overlay root by returning true, so touches never reach the views
 * beneath the menu.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.view.MotionEvent;
import android.view.View;

final class WardrobeSharingMenuConsumeTouchListener
	implements View.OnTouchListener {

    WardrobeSharingMenuConsumeTouchListener() {}

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
	return true;
    }
}
