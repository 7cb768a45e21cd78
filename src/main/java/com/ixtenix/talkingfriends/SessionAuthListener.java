/*
 * Decorates another d listener for FacebookSessionManager. On a(Bundle) it first stores the
 * manager's b() and c() results as access_token and expires_in in the "facebook-session"
 * preferences, then forwards the bundle. The other three callbacks pass straight through. Saving
 * holds FacebookSessionManager.LOCK, the lock the manager's reads and clears also use.
 */
package com.ixtenix.talkingfriends;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.a.a.b;
import com.a.a.c;
import com.a.a.d;
import com.a.a.e;

final class SessionAuthListener implements d {

	private FacebookSessionManager proxy;
	private d listener;
	private Activity activity;

	SessionAuthListener(FacebookSessionManager proxy, Activity activity, d listener) {
		this.proxy = proxy;
		this.activity = activity;
		this.listener = listener;
	}
	
	@Override
	public final void a(Bundle values) {		
		synchronized (FacebookSessionManager.LOCK) {
			// The manager is a c through SocialAuthBase, so b() and c() are read through that
			// type.
			c s = proxy;
			 SharedPreferences sharedPreferences = activity.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
			 SharedPreferences.Editor editor = sharedPreferences.edit();
			 editor.putString("access_token", s.b());
			 editor.putLong("expires_in", s.c());
			 editor.commit();
		}
		// Forwarding only after commit means the wrapped listener runs with the values already
		// saved.
		listener.a(values);
	}

	@Override
	public final void a() {
		listener.a();
	}

	@Override
	public final void a(e error) {
		listener.a(error);
	}

	@Override
	public final void a(b error) {
		listener.a(error);
	}

}
