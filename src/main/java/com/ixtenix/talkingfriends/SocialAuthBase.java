/*
 * Subclass of c that receives activity results as EventBus events. The constructor registers it
 * for type -8. onEvent passes the request code, result code and data on to a(int, int, …), and
 * a(Activity, …) calls FunNetworkUtils.prepare() before delegating.
 */
package com.ixtenix.talkingfriends;

import android.app.Activity;

import com.a.a.c;
import com.a.a.d;
import com.ixtenix.funnetworks.util.FunNetworkUtils;
import com.ixtenix.talkingfriends.events.ActivityResult;
import com.ixtenix.talkingfriends.events.EventBus;
import com.ixtenix.talkingfriends.events.EventListener;

import org.springframework.util.Assert;

public class SocialAuthBase extends c implements EventListener {

	public SocialAuthBase(EventBus eventBus, String appId) {
		super(appId);
		// A null bus makes Spring's Assert.notNull throw IllegalArgumentException before any
		// registration.
		Assert.notNull(eventBus, "eventBus must not be null");
		eventBus.addListener(-8, this);
	}

	@Override
	public void a(Activity activity, String[] permissions, int activityCode,
			d listener) {
		FunNetworkUtils.prepare();
		super.a(activity, permissions, activityCode, listener);
	}

	@Override
	public final void onEvent(int type, Object data) {
		// Only type -8 is registered here, so any other type fails with IllegalStateException.
		Assert.state(type == -8, "Unknown eventId=" + type);
		ActivityResult r = (ActivityResult) data;
		// Results with a request code of 0 or below are dropped.
		if (r.getRequestCode() > 0) {
			a(r.getRequestCode(), r.getResultCode(), r.getData());
		}
	}

}
