package com.ixtenix.talkingfriends.gui.view.wardrobe;

import com.ixtenix.funnetworks.ui.ToggleView;
import com.ixtenix.funnetworks.util.AppLog;
import com.ixtenix.talkingfriends.ScreenLifecycleHandler;

/**
 * Specialized wardrobe version of the back button handler.
 * 
 */
final class WardrobeBackHandler extends ScreenLifecycleHandler {

	private WardrobeScreen screen;
	
	WardrobeBackHandler(WardrobeScreen screen, ToggleView toggleView) {
		super(toggleView);
		this.screen = screen;
	}

	@Override
	public final boolean handleBack() {
		// no active state, use the default handling
		if (screen.getAddOnEvents().getState() == null) {
			return super.handleBack();
		}
		
		// fire back action
		AppLog.logDebug("Firing BACK (hardware) button action");
		screen.getAddOnEvents().fireAction(-2);
		// Returns false after handing the back press to the state machine.
		return false;
	}
	
}
