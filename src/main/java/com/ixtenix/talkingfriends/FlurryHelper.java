/*
 * Wraps FlurryAgent. startSession and endSession forward to Flurry and, under the shared lock,
 * raise or lower sessionCount and stamp lastActivityTime. Both logEvent forms go through
 * logEventInternal, which logs to Logcat and then sends the event. startSessionTimeout stores the
 * proxy and starts a SessionTimeoutThread that reads the same counters through the same lock.
 */
package com.ixtenix.talkingfriends;

import android.app.Activity;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FlurryHelper {
	
	static MainProxy proxy;
	
	static int sessionCount;
	static long lastActivityTime;
	
	static Lock lock = new ReentrantLock();
	
    private static final String TAG = FlurryHelper.class.getName();
    
    static {
    	// 180000 ms is 180 s. SessionTimeoutThread's reset threshold is a slightly shorter 178000
    	// ms.
    	FlurryAgent.setContinueSessionMillis(180000L);
    }

    public static void startSession(Activity context) {
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.enableAppCircle();
        FlurryAgent.onStartSession(context, TalkingFriendsApplication.appId);
        
        lock.lock();
        try {
        	lastActivityTime = System.currentTimeMillis();
        	sessionCount++;
        } finally {
        	lock.unlock();
        }        
    }

    public static void endSession(Activity context) {
    	FlurryAgent.onEndSession(context);
        
        lock.lock();
        try {
        	lastActivityTime = System.currentTimeMillis();
        	sessionCount--;
        } finally {
        	lock.unlock();
        }
    }

    /**
     * Params alternate key, value. An odd count throws, and a pair with a null half is dropped, so
     * ("level", 3, "mode", null) sends {level=3}. Null or empty params send a null map.
     */
    public static void logEvent(String eventId, Object ... params) {
    	Map<String, String> paramsMap = null;
    	if (params != null && params.length != 0) {
    		if (params.length % 2 != 0)
    			throw new RuntimeException("Invalid flurry params.");
        	paramsMap = new HashMap<String, String>();
        	for (int i = 0; i < params.length; i+=2) {
        		if (params[i] != null && params[i+1] != null)
        			paramsMap.put(params[i].toString(), params[i+1].toString());
        	}
    	}
        FlurryHelper.logEventInternal(eventId, false, paramsMap);
    }
    
    public static void logEvent(String eventId, Map<String, String> params) {
        FlurryHelper.logEventInternal(eventId, false, params);
    }

	private static void logEventInternal(String eventId, boolean timed,
			Map<String, String> params) {
		Log.d(TAG, String.format("eventID = %s, params = %s", eventId, params == null ? "" : params.toString()));
		if (timed)
        	FlurryAgent.logEvent(eventId, params, timed);
        else
        	FlurryAgent.logEvent(eventId, params);
	}

	/**
	 * Any earlier timeout thread exits on its next tick, because its own proxy no longer equals
	 * the one stored here.
	 */
	public static void startSessionTimeout(MainProxy proxy) {
		FlurryHelper.proxy = proxy;
		new SessionTimeoutThread(FlurryHelper.class.getSimpleName(), proxy).start();
	}
	
}
