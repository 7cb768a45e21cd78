/*
 * Handles releasing a touch on the line's on button. The base class handles the tint first. Action
 * 7 fires for the line's item only when both the line and the on button are enabled.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.view.MotionEvent;
import android.view.View;

import com.ixtenix.funnetworks.ui.touch.TintTouchListener;

final class WardrobeItemButtonsLineTouchListener
	extends TintTouchListener {

    private WardrobeItemButtonsLineView lineView;

    WardrobeItemButtonsLineTouchListener(WardrobeItemButtonsLineView lineView) {
	this.lineView = lineView;
    }

    @Override
    public final void onTouchUp(final View view, final MotionEvent ev) {
	super.onTouchUp(view, ev);

	if (lineView.isEnabled() && lineView.onButton.isEnabled()) {
	    // Disabling the button first blocks repeat firing until something enables it again.
	    lineView.onButton.setEnabled(false);
	    lineView.stateManager.fireAction(7, lineView.item);
	}
    }
}
