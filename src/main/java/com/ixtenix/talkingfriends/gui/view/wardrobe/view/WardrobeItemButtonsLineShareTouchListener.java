/*
 * Handles releasing a touch on the line's share button. The base class handles the tint first.
 * Action 9 fires for the line's item only when both the whole line and the share button are
 * enabled.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.view.MotionEvent;
import android.view.View;

import com.ixtenix.funnetworks.ui.touch.TintTouchListener;

final class WardrobeItemButtonsLineShareTouchListener
		extends TintTouchListener {

    private WardrobeItemButtonsLineView lineView;

    WardrobeItemButtonsLineShareTouchListener(WardrobeItemButtonsLineView lineView) {
	this.lineView = lineView;
    }

    @Override
    public final void onTouchUp(final View view, final MotionEvent ev) {
	super.onTouchUp(view, ev);

	if (lineView.isEnabled() && lineView.shareButton.isEnabled()) {
	    // Disabling the button first means a second tap does nothing until the button is enabled
	    // again elsewhere.
	    lineView.shareButton.setEnabled(false);
	    lineView.stateManager.fireAction(9, lineView.item);
	}
    }
}
