/*
 * NewsView whose successful activation starts a ScreenLifecycleHandler and whose successful
 * deactivation stops it. When the base refuses, the handler is not touched. logEvent is sent
 * through FlurryHelper.
 */
package com.ixtenix.talkingfriends;

import android.app.Activity;

import com.ixtenix.funnetworks.news.NewsView;

final class TrackedScreen extends NewsView {
		
	/**
	 * Built with this view, so the handler's isRunning and back handling act on this screen's own
	 * active state.
	 */
	private ScreenLifecycleHandler lifecycle = new ScreenLifecycleHandler(this);
	
	TrackedScreen(Activity activity, int containerId) {
		super(activity, containerId);
	}

    @Override
	protected final boolean canActivate() {
    	boolean result = false;
    	if (super.canActivate()) {
    		lifecycle.onStart();
        	result = true;
    	}
    	return result;
	}
    @Override
	protected final boolean canDeactivate() {
    	boolean result = false;
    	if (super.canDeactivate()) {
    		lifecycle.onStop();
        	result = true;
    	}
		return result;		
	}

	@Override
	public final void logEvent(String eventId, Object ... params) {
        FlurryHelper.logEvent(eventId, params);
	}
    
}
