/*
 * GridView that reports its activation to the MainProxy. A successful activate starts its
 * ScreenLifecycleHandler and calls gridManager.gridStateChanged(true). A successful deactivate
 * stops the handler and reports false, and logEvent goes to FlurryHelper.
 */
package com.ixtenix.talkingfriends;

import android.app.Activity;

import com.ixtenix.funnetworks.grid.GridView;

final class TrackedGridScreen extends GridView {
		
	private ScreenLifecycleHandler lifecycle = new ScreenLifecycleHandler(this);
	private MainProxy proxy;
	
	TrackedGridScreen(MainProxy proxy, Activity activity, int containerId) {
		super(activity, containerId);
		this.proxy = proxy;
	}

    @Override
	protected final boolean canActivate() {
    	boolean result = false;
    	if (super.canActivate()) {
    		lifecycle.onStart();
    		proxy.gridManager.gridStateChanged(true);
        	result = true;
    	}
    	return result;
	}
    
    @Override
	protected final boolean canDeactivate() {
    	boolean result = false;
    	// A grid that is not proxy.gridController doesn't close itself. It asks the controller to
    	// deactivate and returns that result.
    	if (this != proxy.gridController)
    		result = proxy.gridController.deactivate();
    	else {
        	// If the base refuses deactivation, onStop is skipped, so the activity stays
        	// soft-paused.
        	if (super.canDeactivate()) {
        		lifecycle.onStop();
        		proxy.gridManager.gridStateChanged(false);
            	result = true;
        	}
    	}
		return result;		
	}

	@Override
	public final void logEvent(String eventId, Object ... params) {
        FlurryHelper.logEvent(eventId, params);
	}
    
}
