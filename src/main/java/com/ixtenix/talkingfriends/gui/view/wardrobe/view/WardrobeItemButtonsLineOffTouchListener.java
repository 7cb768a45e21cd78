/*
 * Handles releasing a touch on the line's off button. The base class handles the tint first.
 * Action 6 fires for the line's item only when both the line and the button are enabled.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.view.MotionEvent;
import android.view.View;

import com.ixtenix.funnetworks.ui.touch.TintTouchListener;

final class WardrobeItemButtonsLineOffTouchListener
	extends TintTouchListener {

    private WardrobeItemButtonsLineView lineView;

    WardrobeItemButtonsLineOffTouchListener(WardrobeItemButtonsLineView lineView) {
	this.lineView = lineView;
    }

    @Override
    public final void onTouchUp(final View view, final MotionEvent ev) {
	super.onTouchUp(view, ev);

	if (lineView.isEnabled() && lineView.offButton.isEnabled()) {
	    // The button is disabled before the action fires, so repeated taps cannot fire it again
	    // until other code enables it.
	    lineView.offButton.setEnabled(false);
	    lineView.stateManager.fireAction(6, lineView.item);
	}
    }
}
