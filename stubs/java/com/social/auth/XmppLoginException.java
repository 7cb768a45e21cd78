// Stand-in for the chat sign-in session's login error.
package com.social.auth;

public class XmppLoginException extends Exception {
	public XmppLoginException(String message) {
		super(message);
	}
}
