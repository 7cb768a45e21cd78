/*
 * On release of the close button, after the base class's tint handling, fires action -2 on the
 * menu's state machine. Unlike the item buttons, it checks no enabled state.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.view.MotionEvent;
import android.view.View;

import com.ixtenix.funnetworks.ui.touch.TintTouchListener;

final class WardrobeSharingMenuCloseTouchListener
	extends TintTouchListener {

    private WardrobeSharingMenu menu;

    WardrobeSharingMenuCloseTouchListener(WardrobeSharingMenu menu) {
	this.menu = menu;
    }

    @Override
    public final void onTouchUp(View view, MotionEvent event) {
	super.onTouchUp(view, event);

	menu.stateMachine.fireAction(-2);
    }
}
