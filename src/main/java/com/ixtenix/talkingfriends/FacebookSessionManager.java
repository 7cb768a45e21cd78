/*
 * Persists the auth session in the private "facebook-session" preferences on top of
 * SocialAuthBase. a(Activity, …) wraps the caller's listener in a SessionAuthListener, which saves
 * access_token and expires_in there on success. a() reloads those saved values when super.a()
 * returns false, and a(Context) wipes them before delegating. Preference access here and in
 * SessionAuthListener holds the shared LOCK.
 */
package com.ixtenix.talkingfriends;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.a.a.d;
import com.ixtenix.talkingfriends.events.EventBus;

import org.springframework.util.Assert;

public final class FacebookSessionManager extends SocialAuthBase {

	private final Activity activity;

	static final Object LOCK = new Object();

	private boolean sessionLoading = false;

	public FacebookSessionManager(Activity activity, EventBus eventBus,
			String appId) {
		super(eventBus, appId);
		Assert.notNull(activity, "activity must not be null");
		this.activity = activity;
	}


	@Override
	public final void a(Activity activity, String[] permissions, int activityCode,
			d listener) {
		super.a(activity, permissions, activityCode, new SessionAuthListener(this, activity, listener));
	}

	@Override
	public final boolean a() {
		boolean isValid = super.a();
		if (!isValid) {
			synchronized (LOCK) {
				// The re-check below re-enters this override on the same thread. Java monitors are
				// reentrant, so it passes LOCK, sees the flag and returns false instead of
				// reloading without end.
				if (sessionLoading)
					return isValid;
				sessionLoading = true;

				// restore the session saved in preferences and check it again
				SharedPreferences prefs = activity.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
				// Missing keys give a null token and an expiry of 0, which are still passed on and
				// re-checked.
				String mAccessToken = prefs.getString("access_token", null);
				long mAccessExpires = prefs.getLong("expires_in", 0);

				a(mAccessToken);
				a(mAccessExpires);
				isValid = a();

				sessionLoading = false;
			}
		}
		return isValid;
	}

	@Override
	public final String a(Context ctx) {
		synchronized (LOCK) {
			SharedPreferences sharedPreferences = activity.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// commit writes synchronously, so the values are gone before super.a(ctx) runs.
			editor.clear();
			editor.commit();
		}
		return super.a(ctx);
	}

}
