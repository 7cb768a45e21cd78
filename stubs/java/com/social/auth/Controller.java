// Stand-in for the chat sign-in session's listener.
package com.social.auth;

import android.os.Bundle;

public interface Controller {
	void onComplete(Bundle values);

	void onCancel();

	void onError(XmppConnectionException e);

	void onError(XmppLoginException e);
}
