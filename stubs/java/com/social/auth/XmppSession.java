// Stand-in for the chat sign-in session: there is no sign-in service, so it is never authorized and an authorize is cancelled.
package com.social.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class XmppSession {
	private final String appId;

	public XmppSession(String appId) {
		this.appId = appId;
	}

	public boolean isAuthorized() {
		return false;
	}

	public void authorize(Activity activity, String[] permissions, Controller controller) {
		new Handler(Looper.getMainLooper()).post(controller::onCancel);
	}

	public String getLoginUser() {
		return appId;
	}

	public String getLoginPassword() {
		return null;
	}
}
