// Stand-in for the sign-in SDK's session (obfuscated API names kept): there is no sign-in service, so an authorize is cancelled.
package com.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class c {
	private String token;
	private long expires;

	public c(String appId) {
	}

	public void a(Activity activity, String[] permissions, int activityCode, d listener) {
		new Handler(Looper.getMainLooper()).post(listener::a);
	}

	public void a(int requestCode, int resultCode, Intent data) {
	}

	public boolean a() {
		return token != null && (expires == 0 || System.currentTimeMillis() < expires);
	}

	public void a(String token) {
		this.token = token;
	}

	public void a(long expires) {
		this.expires = expires;
	}

	public String b() {
		return token;
	}

	public long c() {
		return expires;
	}

	public String a(Context context) {
		token = null;
		expires = 0;
		return null;
	}
}
