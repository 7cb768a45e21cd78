/*
 * Turns an activity launched for a result into a Feedback callback. startForResult stores the
 * callback and request code, subscribes to event -8 on the EventBus, then starts the activity.
 * onEvent ignores results with other request codes and stays subscribed; on a match it
 * unsubscribes, then reports RESULT_CANCELED as onFinish and any other result code as onResult.
 */
package com.ixtenix.tomsmessenger.sharing;

import android.app.Activity;
import android.content.Intent;

import com.ixtenix.talkingfriends.feedback.Feedback;
import com.ixtenix.talkingfriends.events.ActivityResult;
import com.ixtenix.talkingfriends.events.EventBus;
import com.ixtenix.talkingfriends.events.EventListener;

import org.springframework.util.Assert;

public final class ActivityResultHandler implements EventListener {

	private final Activity activity;
	private final EventBus eventBus;
	private Feedback<Void> feedback;
	/**
	 * One pending request per instance: a second startForResult overwrites this code and the
	 * stored callback.
	 */
	private int requestCode;

	public ActivityResultHandler(EventBus eventBus, Activity activity) {
		this.eventBus = eventBus;
		this.activity = activity;
	}

	public final void startForResult(Feedback<Void> caller, Intent intent,
			int requestCode) {
		this.feedback = caller;
		this.requestCode = requestCode;
		eventBus.addListener(-8, this);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public final void onEvent(int eventId, Object eventArgs) {
		Assert.state(eventId == -8, "Unknown eventId=" + eventId);
		ActivityResult event = (ActivityResult) eventArgs;
		if (event.getRequestCode() == requestCode) {
			eventBus.removeListener(-8, this);
			if (event.getResultCode() == Activity.RESULT_CANCELED) {
				// user cancelled video share
				feedback.onFinish();
			} else {
				// video share should be finished!
				feedback.onResult((Void) null);
			}
		}
	}

}
